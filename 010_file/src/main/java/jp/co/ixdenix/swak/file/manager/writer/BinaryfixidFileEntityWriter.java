/*
 * Writes each entity as a fixed-length byte record. Each column value is right-padded to its
 * declared length with the head's padding character, encoded, and the bytes of all columns are
 * concatenated. No label row is written. When the head is marked multi-line, a newline code
 * follows every record; otherwise the records are written back to back. The encoding falls back
 * from the column's encoding to the head's, then to the configuration's, then to the platform
 * default.
 */
package jp.co.ixdenix.swak.file.manager.writer;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.binaryfixid.BinaryfixidColumnDesc;
import jp.co.ixdenix.swak.file.description.text.binaryfixid.BinaryfixidHeadDesc;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * fixid エンティティ書き込みを実装します。
 * <p>
 * FileDescription,Map⇒固定識別子記述子のファイル
 * で、書き込みを行います。
 * </p>
 *
 * @param <E>エンティティの種類
 */
public class BinaryfixidFileEntityWriter<E> extends
        BaseFileEntityWriter<E, BinaryfixidHeadDesc, BinaryfixidColumnDesc> {



    /**
     * 写出側
     */
    OutputStream destination = null;
    /**
     * コンストラクタ。
     * @param config コンフィギュレーション
     * @param fileDesc ファイル定義
     * @param out 写出側
     * @param closeFlg ストリームを閉じるフラグ
     * @throws IOException 入出力
     */
    public BinaryfixidFileEntityWriter(Configuration config, FileDescription<E, BinaryfixidHeadDesc, BinaryfixidColumnDesc> fileDesc, OutputStream out,boolean closeFlg)
            throws IOException {
        super(config, fileDesc, closeFlg);
        destination = out;
    }

    /**
     * 出力先をフラッシュし、クローズフラグが有効なら閉じます。
     */
    @Override
    public void close() throws IOException {

            // Flushing happens whatever the flag, so a stream owned by the caller still receives
            // every record.
            destination.flush();
            if (this.getCloseFlg()) {
                destination.close();
            }
    }




    /**
     * 見出し行（カラム名など）を出力します。
     */
    @Override
    protected void persistLabel() throws IOException {
    }

    /**
     * 1エンティティ分のデータを出力します
     * @param data エンティティ データ
     */
    @Override
    protected void persist(Map<String, Object> data) throws IOException {
        //ここでエンコーディングの統一処理
         if (this.getFileDescription().getHeadDesc().isMultiLine()) {
                // The record bytes are written first and the newline after them, so each line ends
                // with the separator.
                destination.write(this.unify(data));
                String headEnconding = this.getHeadEncoding();
                if(Strings.isNullOrEmpty(headEnconding)){
                	// With no head or configuration encoding, the newline uses the platform
                	// default charset, the same one unify falls back to.
                	destination.write(this.getNewlineCode().getBytes());
                }else{
                	destination.write(this.getNewlineCode().getBytes(this.getHeadEncoding()));
                }
            } else {
            	destination.write(this.unify(data));
            }

    }

    /**
     * 統一処理
     */
    private byte[] unify(Map<String, Object> data){

        byte[] dataByteArry = null;
         String resString = null;
         int remainder = 0;

         // The padding character is only appended after the value, so values are left-aligned
         // within their field.
         char pddingChar = this.getFileDescription().getHeadDesc().getPaddingChar();
         String headEncoding = this.getHeadEncoding();

     	BinaryfixidColumnDesc[] cols = this.getFileDescription().getColumnDesc();

     	String colValue = null;

         for(BinaryfixidColumnDesc col : cols){

         	String encoding = col.getEncoding();

         	// A null or missing value becomes an empty string, so that column is written entirely
         	// as padding.
         	colValue = data.get(col.getName())==null?"":data.get(col.getName()).toString();

         	resString = colValue;

         	// The length is measured in chars before encoding. For example, length 5 and value
         	// "ab" give remainder 3 and "ab" plus three padding chars. With a multi-byte encoding,
         	// the byte count can exceed the declared length.
         	remainder = col.getLength() - colValue.length();

         	// A value longer than its column aborts the whole record; records written earlier stay
         	// in the stream.
         	if (remainder < 0) {
         		throw new IllegalStateException("the length of data is more than fixed-length.");
            }

         	for (int i = 0; i < remainder; i++) {
         		resString = resString + pddingChar;
            }

            //ここでエンコーディング処理（ヘッダーレベルに依存）
         	try{
         		byte[] tmpByte = null;

         		// The column encoding wins; if it is empty the head or configuration encoding is
         		// used, and otherwise the platform default.
         		if(Strings.isNullOrEmpty(encoding)){
         			if(Strings.isNullOrEmpty(headEncoding)){
         				tmpByte =  resString.getBytes();
         			}else{
         				tmpByte =  resString.getBytes(headEncoding);
         			}
         		}else{
         			tmpByte =  resString.getBytes(encoding);
         		}

         		// Each column is appended by allocating a new array holding the previous bytes
         		// plus this column's bytes.
         		dataByteArry = byteMerger(dataByteArry, tmpByte);

         	}catch(UnsupportedEncodingException e){
         		// Only the message of the UnsupportedEncodingException is kept in the unchecked
         		// exception.
         		throw new IllegalStateException(e.getMessage());
         	}
         }
		// With no column descriptors the loop never runs and null is returned.
		return dataByteArry;

    }
    /**
     * ヘッダのエンコーディング設定を取得します。
     * @return Encoding name or null.
     */
    private String getHeadEncoding() {
        // The head descriptor's encoding takes precedence over the configuration's; null tells
        // callers to use the platform default.
        String encoding = this.getFileDescription().getHeadDesc().getEncoding();
        if (!Strings.isNullOrEmpty(encoding)) {
            return encoding;
        }

        if (this.getConfiguration() != null && !Strings.isNullOrEmpty(this.getConfiguration().getEncoding())) {
            return this.getConfiguration().getEncoding();
        }

        return null;
    }


    /**
     * 改行コードを取得します。
     * @return NewlineCode
     */
    private String getNewlineCode() {
        String newlineCode = this.getFileDescription().getHeadDesc().getNewlineCode();
        if (!Strings.isNullOrEmpty(newlineCode)) {
            return newlineCode;
        }
        // Falls back to CR LF when the head gives no newline code.
        return "\r\n";
    }


    /**
     * byteMerger
     * @param byte1 変換前Byte1
     * @param byte2 変換前Byte2
     * @return byte[]　結果
     */
    public static byte[] byteMerger(byte[] byte1, byte[] byte2) {

    	 // A null argument counts as empty. For example, null and {1,2} give {1,2}, and {1} and
    	 // {2,3} give {1,2,3}.
    	 int len1 = byte1 == null ? 0 : byte1.length;
    	 int len2 = byte2 == null ? 0 : byte2.length;
         byte[] newByte = new byte[len1 + len2];

         if (len1 != 0) {
        	 System.arraycopy(byte1, 0, newByte, 0, len1);
         }

         if (len2 != 0) {
        	 System.arraycopy(byte2, 0, newByte, len1, len2);
         }
         return newByte;
    }
}

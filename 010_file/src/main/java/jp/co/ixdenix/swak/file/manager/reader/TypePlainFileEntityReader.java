/*
 * Reads a plain-text stream one line at a time and converts each line into an instance of the
 * described entity class. The reading uses one line of look-ahead: hasNext does the first read
 * lazily, and each next call returns the entity for the buffered line after reading the following
 * line into the buffer. Because of this, hasNext must be called before the first next. Conversion
 * wraps the line in a map and asks the injected BeanAccessor for that entry as the entity class. A
 * conversion failure surfaces as a CvtVdtException with one message per error.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.conversion.accessor.ConversionErrors;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.plain.PlainColumnDesc;
import jp.co.ixdenix.swak.file.description.text.plain.PlainHeadDesc;
import jp.co.ixdenix.swak.file.exception.CvtVdtException;
import jp.co.ixdenix.swak.file.manager.Configuration;

/**
 * プレーンテキスト エンティティリーダ実装。
 *
 * @param <E> エンティティクラス
 */
public class TypePlainFileEntityReader<E> extends PlainFileEntityReader<E> {
    /** Nextは先読みする。 */
    private String next = null;

    /**
     * Stays true until hasNext performs the initial read; next never clears it.
     */
    protected boolean first = true;

    /**
     * インスタンスを構築します。
     *
     * @param config コンフィギュレーション
     * @param fileDesc ファイル定義
     * @param in 入力ストリーム
     * @throws IOException IO例外
     */
    public TypePlainFileEntityReader(Configuration config,FileDescription<E,PlainHeadDesc,PlainColumnDesc> fileDesc,
    		InputStream in) throws IOException {
        super(config,fileDesc,in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext() throws IOException {
    	// Only the first call reads, so calling hasNext repeatedly does not consume lines.
    	if(first){
    		next = readLine();
    		first = false;
    	}
		// A null from readLine marks the end of the stream.
		return next != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E next() throws IOException, CvtVdtException {

        // The buffer advances before conversion, so a line that fails to convert has already been
        // consumed when the exception reaches the caller.
        final String curr = next;
        next = readLine();

        return converter(curr);
    }


    /**
     * 1行読み込みを行います。
     *
     * @return 行文字列 <tt>String</tt>
     * @throws IOException IO例外
     */
    private String readLine() throws IOException {
        return source.readLine();
    }

    /**
     * データを変換します。
     *
     * @param Str 変換前の行文字列
     * @return 変換後エンティティ
     * @throws CvtVdtException 変換エラー
     */
    private E converter(String Str) throws CvtVdtException {

        List<CvtVdtException.Message> messages = null;
        BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);
    	ConversionErrors cvtErrors = null;
        E returnValue = null;

        try{
            //"data"キーのプロパティとしてエンティティクラスへ変換
        	Map<String,String> map = new HashMap<>();
        	// The key must match the property name passed to getProperty just below; the accessor
        	// converts this single string value into the entity class.
        	map.put("data", Str);
        	returnValue = beanAccessor.getProperty(map, "data", this.getFileDescription().getEntityClass());

        }catch(BeanAccessException e){
            // When conversion fails, the caller gets a CvtVdtException with the line's messages.
            cvtErrors = e.getConversionErrors();
            // Each ConversionError becomes one message through the inherited
            // buildConversionMessage, so the thrown array is as long as the error list.
            messages = new ArrayList<>();
            Iterator<? extends ConversionErrors.ConversionError> iterator = cvtErrors.iterator();
            while(iterator.hasNext()){
               messages.add(buildConversionMessage(iterator.next()));
            }
            throw new CvtVdtException(messages.toArray(new CvtVdtException.Message[messages.size()]));
        }

        return returnValue;
    }

}

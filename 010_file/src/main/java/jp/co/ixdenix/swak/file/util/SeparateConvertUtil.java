/*
 * Converts between beans and separator-delimited text, driven by the CSV @Head and @Column
 * annotations. Unlike the fixed-length utility, parseDescription rebuilds the description on every
 * call and keeps no cache. Writing calls extract with the column names, and unify then joins the
 * values from tlPropertyMap with the separator. Reading splits the text with a regex built from
 * the separator, maps the pieces to columns by position and passes the map to populate.
 */
package jp.co.ixdenix.swak.file.util;

import com.google.common.base.Strings;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.text.csv.CsvColumnDesc;
import jp.co.ixdenix.swak.file.description.text.csv.CsvHeadDesc;
import jp.co.ixdenix.swak.file.description.text.csv.annotations.Column;
import jp.co.ixdenix.swak.file.description.text.csv.annotations.Head;

/**
 * 区切り用変換ユーティリティ.
 * <h4>SeparateConvertUtil</h4>
 */
public class SeparateConvertUtil extends BaseConvertUtil {

	/**
	 * オブジェクトからセパレートに変換します.
	 * @param entity
	 * @param separator
	 * @return
	 */
	public static <T> String beanToStringForSeparate(T entity, char separator) {
        // 対象クラス・設定を解析
        FileDescription<? extends Object, CsvHeadDesc, CsvColumnDesc> fileDescription = parseDescription(entity.getClass());
        
        // extract must run before unify, which reads the values back from tlPropertyMap by column
        // name.
        extract(entity, getColumnNames(fileDescription));
        
        return unify(separator, fileDescription);
    }
    
    /**
     * 文字列をオブジェクトに変換する.
     * @param src
     * @param beanType
     * @param separator
     * @return
     */
    public static <T> T stringToBeanForSeparate(String src, Class<T> beanType, char separator) {
        	
		// Delegates with validationFlg set to true.
		return stringToBeanForSeparate(src, beanType, separator, true);
	}
	
	/**
	 * 文字列をオブジェクトに変換する.
	 * @param src
	 * @param beanType
	 * @param separator
	 * @param validationFlg
	 * @return
	 */
	public static <T> T stringToBeanForSeparate(String src, Class<T> beanType, char separator, boolean validationFlg) {
        // 対象クラス・設定を解析
        FileDescription<? extends Object, CsvHeadDesc, CsvColumnDesc> fileDescription = parseDescription(beanType);
        
        // 入力チェック
        if (Strings.isNullOrEmpty(src) || beanType == null) {
            // Null or empty src, or a null beanType, yields null instead of an entity.
            return null;
        }
        
        T entity = null;
        // Here the text is split before the entity is created. Any exception from splitting,
        // instantiation or populate is wrapped in a RuntimeException that keeps its cause.
        try {

            // 文字列を分割します。
            Map<String, String> map = split(src, separator, fileDescription);

            // 初期化
            entity = (T) fileDescription.getEntityClass().newInstance();
            
            // MapからBeanに移し替えます。
            populate(entity, map, validationFlg);
            
        } catch (Exception e) {
            throw new RuntimeException("Unexpected error while string To Bean For Fixedlength.", e);
        }
        
        return entity;
	}
    
    
    /**
     * 対象クラスのファイル設定を解析します。
     * @return
     */
    private static <E> FileDescription<E, CsvHeadDesc, CsvColumnDesc> parseDescription(Class<E> entityClass) {
        // Annotations are read again on every call; a class with no @Column field throws
        // IllegalStateException from parseColumnDesc.
        return new FileDescription<>(
                entityClass,
                parseHeadDesc(entityClass),
                parseColumnDesc(entityClass));
    }
    
    /**
     * 対象クラスのヘッダー設定を解析します。
     * @return
     */
    private static <E> CsvHeadDesc parseHeadDesc(Class<E> entityClass) {
        
        // Starts from the CsvHeadDesc defaults. An empty encoding or newline code in @Head keeps
        // the default, and the other attributes are copied as given.
        CsvHeadDesc hDesc = new CsvHeadDesc();
        if (entityClass.isAnnotationPresent(Head.class)) {
            Head h = entityClass.getAnnotation(Head.class);
            
            String encoding = h.encoding();
            if (!Strings.isNullOrEmpty(encoding)) {
                hDesc.setEncoding(encoding);
            }
            String newlineCode = h.newlineCode();
            if (!Strings.isNullOrEmpty(newlineCode)) {
                hDesc.setNewlineCode(newlineCode);
            }
            boolean labelless = h.labelless();
            hDesc.setLabelless(labelless);
            char separator = h.separator();
            hDesc.setSeparator(separator);
            boolean strictQuotes = h.strictQuotes();
            hDesc.setStrictQuotes(strictQuotes);
            
        }

        return hDesc;
    }
    
    /**
     * 対象クラスのカラム設定を解析します。
     * @return
     */
    private static <E> CsvColumnDesc[] parseColumnDesc(Class<E> entityClass) {
        
        Field[] fields = findAllFields(entityClass);
        
        // Ordered by Column.order, and a duplicate order replaces the earlier column. A label is
        // set only when the annotation's label is non-empty.
        Map<Integer, CsvColumnDesc> cDescMap = new TreeMap<Integer, CsvColumnDesc>();
        if (fields != null && fields.length > 0) {
            
            CsvColumnDesc csvColumnDesc = null;
            Column column = null;
            String label = null;
            for (Field field : fields) {
                
                if (field.isAnnotationPresent(Column.class)) {
                    
                    csvColumnDesc = new CsvColumnDesc(field.getName());
                    
                    column = field.getAnnotation(Column.class);
                    
                    label = column.label();
                    if (!Strings.isNullOrEmpty(label)) {
                        csvColumnDesc.setLabel(label);
                    }
                    
                    cDescMap.put(column.order(), csvColumnDesc);
                }
            }
        }
        
        if (cDescMap.isEmpty()) {
            throw new IllegalStateException("no Column annotation in entity-class.");
        }
        
        return cDescMap.values().toArray(new CsvColumnDesc[cDescMap.size()]);
    }
    
    /**
     * Beanから合併してオブジェクトに変換します.
     * @param separator
     * @param fileDescription
     * @return
     */
    private static String unify(char separator, FileDescription<? extends Object, CsvHeadDesc, CsvColumnDesc> fileDescription) {
        StringBuilder sb = new StringBuilder();
        // データを生成
        CsvColumnDesc[] cols = fileDescription.getColumnDesc();
        
        Object colValue = null;     // 項目値
        String strColValue = "";    // 文字列になった項目値
        String prefix = "";         // セパレーター文字
        
        for (CsvColumnDesc col : cols) {
            // 項目値を取得する
            colValue = tlPropertyMap.get().get(col.getName());
            
            // A null value is written as an empty field and any other value through toString. The
            // separator goes before every column but the first, e.g. values a, null and c with ','
            // give a,,c.
            if (colValue == null) {
                strColValue = "";
                
            } else {
                strColValue = colValue.toString();
            }
            
            sb.append(prefix);
            sb.append(strColValue);
            prefix = String.valueOf(separator);
        }
        
        return sb.toString();
    }
    
	/**
     * the list of the columns which are defined to the entity.
     * @param fileDescription
     * @return
     */
    private static Set<String> getColumnNames(FileDescription<? extends Object, CsvHeadDesc, CsvColumnDesc> fileDescription) {
        
    	// Names handed to extract; the column order lives in the array, not in this set.
    	Set<String> colSet = new HashSet<String>();
        for (CsvColumnDesc col : fileDescription.getColumnDesc()) {
            colSet.add(col.getName());
        }
        
        return colSet;
    }
    
    /**
     * 文字列を分割します。
     * 
     * @param data オブジェクトから結合した文字列
     * @param separator セパレーター文字
     * 
     */
    private static Map<String, String> split(String data, char separator, FileDescription<? extends Object, CsvHeadDesc, CsvColumnDesc> fileDescription) {
        
        Map<String, String> map = new HashMap<String, String>();
        // Null or empty data yields an empty map.
        if (Strings.isNullOrEmpty(data)) {
            return map;
        }
        
        // データの分割
        String[] dataArray = data.split(String.valueOf(getSeparatorString(separator)));

        // カラムの設定を全取得
        CsvColumnDesc[] cols = fileDescription.getColumnDesc();
        
        int location = 0;
        // Pieces are assigned to columns by position. Columns past the last piece get an empty
        // string, and pieces beyond the column count are ignored; with a,b,, and four columns, the
        // last two receive empty strings.
        for (CsvColumnDesc col : cols) {
            
            // 値が足りないカラムは空文字
            map.put(col.getName(), location < dataArray.length ? dataArray[location++] : "");
        }
        
        return map;
    }
    
    /**
     * セパレータの文字を取得します。
     * 正規表現の状態で返却する為、正規表現記号が指定されていない場合もあります。
     * @param separator
     * @return
     */
    private static String getSeparatorString(char separator) {
        String separatorStr = "";
        // Escapes regex metacharacters so that String.split matches the separator literally, e.g.
        // '|' becomes a backslash followed by '|'. Any other character, such as ',' or a tab, is
        // used as it is.
        switch (separator) {
        case '[':
        	separatorStr = "\\[";
        	break;
        case ']':
        	separatorStr = "\\]";
        	break;
        case '-':
        	separatorStr = "\\-";
        	break;
        case '\\':
        	separatorStr = "\\\\";
        	break;
        case '^':
        	separatorStr = "\\^";
        	break;
        case '$':
        	separatorStr = "\\$";
        	break;
        case '.':
        	separatorStr = "\\.";
        	break;
        case '|':
        	separatorStr = "\\|";
        	break;
        case '?':
        	separatorStr = "\\?";
        	break;
        case '*':
        	separatorStr = "\\*";
        	break;
        case '+':
        	separatorStr = "\\+";
        	break;
        case '(':
        	separatorStr = "\\(";
        	break;
        case ')':
        	separatorStr = "\\)";
        	break;
        case '{':
        	separatorStr = "\\{";
        	break;
        case '}':
        	separatorStr = "\\}";
        	break;
        case ':':
        	separatorStr = "\\:";
        	break;
        default:
        	separatorStr = String.valueOf(separator);
        	break;
        }
        return separatorStr;
    }

}

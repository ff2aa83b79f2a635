/*
 * Converts between beans and fixed-length text records, driven by @Head and @Column annotations on
 * the bean class. Both directions start at parseDescription, which reads those annotations once
 * per class into a FileDescription and caches it under a lock. Bean to text calls extract with the
 * column names and then unify, which reads each value from tlPropertyMap and pads it to the column
 * width. Text to bean slices the record in column order with split, trims and normalizes each
 * slice by the property's type, and hands the name-to-value map to populate.
 */
package jp.co.ixdenix.swak.file.util;

import com.google.common.base.Strings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.ixdenix.swak.conversion.accessor.internal.PropertyManager;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.description.annotations.MultiByte;
import jp.co.ixdenix.swak.file.description.text.fixedlength.FixedlengthColumnDesc;
import jp.co.ixdenix.swak.file.description.text.fixedlength.FixedlengthHeadDesc;
import jp.co.ixdenix.swak.file.description.text.fixedlength.annotations.Column;
import jp.co.ixdenix.swak.file.description.text.fixedlength.annotations.Head;
import jp.co.ixdenix.swak.util.string.StringUtil;

import org.slf4j.Logger;

/**
 * 固定長用変換ユーティリティ.
 * <h4>FixedlengthConvertUtil</h4>
 */
public class FixedlengthConvertUtil extends BaseConvertUtil {
	
	/**
	 * Cache of parsed descriptions keyed by bean class. It is a plain HashMap, so every read and
	 * write goes through the synchronized block in parseDescription; the shown code only adds
	 * entries and never removes them.
	 */
	private static Map<Class<?>, FileDescription<?, FixedlengthHeadDesc, FixedlengthColumnDesc>> cacheClassDescMap = new HashMap<>();
    
	private static Logger logger = LoggerFactory.getLogger(FixedlengthConvertUtil.class);

	/**
	 * Turns one bean into a fixed-length record. The order matters: extract receives the declared
	 * column names before unify runs, and unify then looks up each column's value in tlPropertyMap
	 * by that same name. A null entity fails at getClass before anything is parsed.
	 */
	public static <T> String beanToStringForFixedlength(T entity) {
    	
    	// 対象クラス・設定を解析
    	FileDescription<? extends Object, FixedlengthHeadDesc, FixedlengthColumnDesc> fileDescription = parseDescription(entity.getClass());

		extract(entity, getColumnNames(fileDescription));

        
        return unify(entity, fileDescription);
    }
    
    /**
     * 文字列をオブジェクトに変換する.
     * @param src
     * @param beanType
     * @return
     */
    public static <T> T stringToBeanForFixedlength(String src, Class<T> beanType) {
        
        // Delegates with validationFlg set to true, so populate is asked to validate.
        return stringToBeanForFixedlength(src, beanType, true);
    }
    
    /**
     * Parses one fixed-length record into a new instance of beanType. Null or empty src, or a null
     * beanType, returns null before any annotation parsing. Any failure in instantiation,
     * splitting or populating is wrapped in a new RuntimeException with the cause kept, including
     * the RuntimeExceptions split throws for mixed widths or refused types.
     */
    public static <T> T stringToBeanForFixedlength(String src, Class<T> beanType, boolean validationFlg) {
    	
    	// 入力チェック
        if (Strings.isNullOrEmpty(src) || beanType == null) {
            return null;
        }
        
    	// 対象クラス・設定を解析
    	FileDescription<? extends Object, FixedlengthHeadDesc, FixedlengthColumnDesc> fileDescription = parseDescription(beanType);
    	
        T entity = null;
    	// newInstance needs an accessible no-argument constructor on the entity class; its checked
    	// exceptions are caught below along with the rest.
    	try {
        	
            // 初期化
            entity = (T) fileDescription.getEntityClass().newInstance();
            
            // 文字列を分割します。
            Map<String, String> map = split(src, entity, fileDescription);
            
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
	private static FileDescription<?, FixedlengthHeadDesc, FixedlengthColumnDesc> parseDescription(Class<?> entityClass) {
		
		// Parsing happens inside the lock, so concurrent first calls for the same class build only
		// one description; parsing of different classes is serialized as well.
		synchronized (cacheClassDescMap) {
			
			if (!cacheClassDescMap.containsKey(entityClass)) {
				logger.debug("{} を読み込みます。", entityClass.getName());
				// If no field carries @Column, parseColumnDesc throws IllegalStateException here,
				// so nothing is cached and the next call for that class parses again.
				cacheClassDescMap.put(entityClass, new FileDescription<>(
						entityClass,
						parseHeadDesc(entityClass),
						parseColumnDesc(entityClass)));					
			} else {
				logger.debug("{} のキャッシュを返却します。", entityClass.getName());
			}
			return cacheClassDescMap.get(entityClass);			
		}
	
    }
    
	/**
	 * 対象クラスのヘッダー設定を解析します。
	 * @return
	 */
    private static <E> FixedlengthHeadDesc parseHeadDesc(Class<E> entityClass) {
    	
    	// Starts from the FixedlengthHeadDesc defaults; a class without @Head keeps all of them.
    	FixedlengthHeadDesc hDesc = new FixedlengthHeadDesc();
    	if (entityClass.isAnnotationPresent(Head.class)) {
    		Head h = entityClass.getAnnotation(Head.class);
    	
    		String encoding = h.encoding();
    		// An empty encoding or newline code in the annotation leaves the default in place
    		// instead of overwriting it.
    		if (!Strings.isNullOrEmpty(encoding)) {
    			hDesc.setEncoding(encoding);
    		}
    		String newlineCode = h.newlineCode();
    		if (!Strings.isNullOrEmpty(newlineCode)) {
    			hDesc.setNewlineCode(newlineCode);
    		}
    		// The padding characters and both flags are primitives and are copied as given, with
    		// no empty check.
    		char paddingChar = h.paddingChar();
    		hDesc.setPaddingChar(paddingChar);
    		char paddingMultiByte = h.paddingMultiByte();
    		hDesc.setPaddingMultiByte(paddingMultiByte);
    		boolean multiLine = h.multiLine();
    		hDesc.setMultiLine(multiLine);
    		boolean multiByteFlg = h.multiByteFlg();
    		hDesc.setMultiByteFlg(multiByteFlg);
    		
    	}

        return hDesc;
    }
    
    /**
     * 対象クラスのカラム設定を解析します。
     * @return
     */
    private static <E> FixedlengthColumnDesc[] parseColumnDesc(Class<E> entityClass) {
    	
    	// Columns are found on fields, but @MultiByte may sit on the field, its setter or its
    	// getter, and any one of the three marks the column as multi-byte.
    	Field[] fields = findAllFields(entityClass);
        Method[] methods = findAllMethods(entityClass);
        
        // Keyed by Column.order, so the returned array is in ascending order whatever the field
        // declaration order. Two fields with the same order collide, and the later one found
        // replaces the earlier.
        Map<Integer, FixedlengthColumnDesc> cDescMap = new TreeMap<>();
        if (fields != null && fields.length > 0) {
            
        	Column column = null;
        	int length = 0;
        	for (Field field : fields) {
        		 
        		if (field.isAnnotationPresent(Column.class)) {
        		     
                    column = field.getAnnotation(Column.class);
                    length = column.length();
                    boolean multiByteFlg = false;
                    
                    // フィールドのアノテーション確認
                    if (field.isAnnotationPresent(MultiByte.class)) {
                    	
                    	// 二バイト型
                        MultiByte m = field.getAnnotation(MultiByte.class);
                        if (m != null) {
                            multiByteFlg = true;
                        }
                    }
                    
                    // フィールドのsetメソッド取得
                    for(Method method : methods) {
                        
                        // The setter match is by name only and ignores case, e.g. field amount
                        // matches setAmount or SETAMOUNT. The loop stops only at a matching method
                        // that carries @MultiByte; otherwise it keeps scanning.
                        if (method.getName().equalsIgnoreCase("set"+field.getName())) {
                         
                            if (method.isAnnotationPresent(MultiByte.class)) {
                             
                                // 二バイト型
                                MultiByte m = method.getAnnotation(MultiByte.class);
                                if (m != null) {
                                    multiByteFlg = true;
                                }

                                break;
                            }
                        }
                    }
                    
                    // フィールドのgetメソッド取得
                    for(Method method : methods) {
                    	
                    	// Same case-insensitive name match for the getter; a flag already set from
                    	// the field or setter stays true.
                    	if (method.getName().equalsIgnoreCase("get"+field.getName())) {
                    	 
                        	if (method.isAnnotationPresent(MultiByte.class)) { 
                            	// 二バイト型
	                            MultiByte m = method.getAnnotation(MultiByte.class);
	                            if (m != null) {
	                                multiByteFlg = true;
	                            }

	                            break;
                            }
                        }
                    }
                    
                    // length is the declared width from @Column. split reads it when slicing, and
                    // unify passes it to getPaddingLength when writing.
                    FixedlengthColumnDesc fixedlengthColumnDesc = new FixedlengthColumnDesc(field.getName(),length);
                    fixedlengthColumnDesc.setMultiByteFlg(multiByteFlg);

                    cDescMap.put(column.order(), fixedlengthColumnDesc);
                }
            }
        }
        
        // A bean with no @Column field is rejected, so split and unify always have at least one
        // column.
        if (cDescMap.isEmpty()) {
            throw new IllegalStateException("no Column annotation in entity-class.");
        }
        
        return cDescMap.values().toArray(new FixedlengthColumnDesc[cDescMap.size()]);
    }
    
    /**
     * Beanから合併してオブジェクトに変換します.
     * @param entity
     */
    private static <T> String unify(T entity, FileDescription<? extends Object, FixedlengthHeadDesc, FixedlengthColumnDesc> fileDescription) {
        
        StringBuilder sb = new StringBuilder();
        // データを生成
        FixedlengthColumnDesc[] cols = fileDescription.getColumnDesc();
        
        Object colValue = null;
        // Columns are written in array order. Each value's padding length comes from
        // getPaddingLength and its padding character from getPaddingchar; both receive the
        // column's and the head's multi-byte flags, and the character choice also gets the
        // property's type name.
        for (FixedlengthColumnDesc col : cols) {
        	
        	// 項目値を取得する
            colValue = tlPropertyMap.get().get(col.getName());
            // The property type is looked up per column on the entity class through
            // PropertyManager, so each @Column field needs a matching bean property.
            Class<?> type = PropertyManager.getPropertyDescriptor(entity.getClass(), col.getName()).getPropertyType();

            sb.append(padding(
                    colValue,
                    col.isMultiByteFlg(),
                    fileDescription.getHeadDesc().isMultiByteFlg(),
                    getPaddingLength(colValue, col.getLength(), col.isMultiByteFlg(), fileDescription.getHeadDesc().isMultiByteFlg()),
                    getPaddingchar(
                    		colValue,
                    		type.getName(),
                    		fileDescription.getHeadDesc().getPaddingChar(),
                    		fileDescription.getHeadDesc().getPaddingMultiByte(),
                    		col.isMultiByteFlg(),
                    		fileDescription.getHeadDesc().isMultiByteFlg())));
        }        
        
        return sb.toString();
    }

    /**
     * the list of the columns which are defined to the entity.
     * @param fileDescription
     * @return
     */
    private static Set<String> getColumnNames(FileDescription<? extends Object, FixedlengthHeadDesc, FixedlengthColumnDesc> fileDescription) {
        
    	// Set of column names handed to extract; it keeps no order, which stays in the column
    	// array.
    	Set<String> colSet = new HashSet<String>();
        for (FixedlengthColumnDesc col : fileDescription.getColumnDesc()) {
            colSet.add(col.getName());
        }
        
        return colSet;
    }

    
    /**
     * 文字列を分割します。
     * 
     * @param data オブジェクトから結合した文字列
     */
    private static <E> Map<String, String> split(String data, E entity, FileDescription<? extends Object, FixedlengthHeadDesc, FixedlengthColumnDesc> fileDescription) {
    	Map<String, String> map = new HashMap<String, String>();
    	// Null data yields an empty map; stringToBeanForFixedlength never passes null because it
    	// rejects null and empty src first.
    	if(data == null) {
    		return map;
    	}
        
    	// ヘッダーの設定からトリム文字を取得します。
        char trimChar = fileDescription.getHeadDesc().getPaddingChar();
        
        // カラムの設定を全取得
        FixedlengthColumnDesc[] cols = fileDescription.getColumnDesc();

    	// データの分割
        int location = 0;
        String strColValue = "";
        int strLength = 0;
        int colLength = 0;
    	for (FixedlengthColumnDesc col : cols) {
            
	        colLength = col.getLength();
	    	strLength = colLength;
	    	// Picks the slice width and trim character. A multi-byte column under a multi-byte
	    	// head is cut at colLength characters and trimmed with the multi-byte pad char. Under
	    	// a single-byte head it uses the single-byte pad char, and the slice is widened.
	    	if (col.isMultiByteFlg()) {
	    		if (fileDescription.getHeadDesc().isMultiByteFlg()) {
		    		// 全角の場合、全角トリム文字
		    		trimChar = fileDescription.getHeadDesc().getPaddingMultiByte();
	    		}else {
	    			// 半角の場合、半角トリム文字
		    		trimChar = fileDescription.getHeadDesc().getPaddingChar();
		    		
		    		// Grows the slice one character at a time until StringUtil.lenB of it reaches
		    		// twice the column width. For example, with colLength 3 it starts at 3
		    		// characters and stops once lenB of the slice is at least 6; substring throws
		    		// if the record ends first.
		    		while (StringUtil.lenB(data.substring(location, location + strLength)) < colLength * 2 ) {
		    			strLength++;
		    		}
	    		}
	    	} else {
	    		// 半角の場合、半角トリム文字
	    		trimChar = fileDescription.getHeadDesc().getPaddingChar();
	    	}
    		// The slice starts at the current offset. If the record is shorter than the summed
    		// column widths, substring throws StringIndexOutOfBoundsException, which the caller
    		// wraps.
    		strColValue = data.substring(location, location + strLength);
            
    		
            // Under a multi-byte head, multi-byte columns are only trimmed; other columns get the
            // same type-based normalization as the single-byte branch below.
            if (fileDescription.getHeadDesc().isMultiByteFlg()) {
            	if(col.isMultiByteFlg()) {
                	strColValue = trim(strColValue, trimChar);
            	}else {
            		strColValue = trim(strColValue, trimChar);
            		// Types are tested against the fully qualified class name: java.lang.Integer
            		// contains Integer at index 10, so indexOf > 0 matches. Only a non-empty value
            		// is normalized, and String properties keep the trimmed text.
            		String type = PropertyManager.getPropertyDescriptor(entity.getClass(), col.getName()).getPropertyType().getName();
            		if(!Strings.isNullOrEmpty(strColValue))
            		if (type.indexOf("String") > 0) {
            			
            			
            		}else {
            			// Pad characters left inside the value become zeros so the numeric parse
            			// below can read it, e.g. with trimChar '*' the text 1*5 becomes 105.
            			strColValue = strColValue.replace(trimChar, '0');
                        if (type.indexOf("Integer") > 0) {
                            // A value that parses to zero is reduced to 0, e.g. 000 becomes 0; any
                            // other value is trimmed once more. Non-numeric text throws
                            // NumberFormatException here.
                            if (Integer.valueOf(strColValue) == 0) {
                                strColValue = "0";
                            }else {
                            	strColValue = trim(strColValue, trimChar);
                            }
                        } else if (type.indexOf("Long") > 0) {
                            if (Long.valueOf(strColValue) == 0) {
                                strColValue = "0";
                            }else {
                            	strColValue = trim(strColValue, trimChar);
                            }
                        } else if (type.indexOf("BizRate") > 0) {
                            // BizRate is zero-checked as a whole number through Long.valueOf, like
                            // Long.
                            if (Long.valueOf(strColValue) == 0) {
                                strColValue = "0";
                            }else {
                            	strColValue = trim(strColValue, trimChar);
                            }
                        } else if (type.indexOf("BizNumber") > 0) {
                            // Without a decimal point a zero becomes 0; with one, a zero such as
                            // 0.00 is caught by the Double check and becomes 0.0.
                            if (strColValue.indexOf('.') < 0 && Long.valueOf(strColValue) == 0) {
                                strColValue = "0";
                            }else {
	                            if (Double.valueOf(strColValue) == 0) {
	                                strColValue = "0.0";
	                            }else {
	                            	strColValue = trim(strColValue, trimChar);
	                            }
                            }
                        } else if (type.indexOf("Double") > 0) {
                            if (Double.valueOf(strColValue) == 0) {
                                strColValue = "0.0";
                            }else {
                            	strColValue = trim(strColValue, trimChar);
                            }
                        } else if (type.indexOf("BizCurrency") > 0) {
                            // These property types are refused for fixed-length input. The class
                            // name of a byte array is [B, hence the different test.
                            throw new RuntimeException("BizCurrency type can't used.");
                        } else if (type.indexOf("Boolean") > 0) {
                            throw new RuntimeException("Boolean type can't used.");
                        } else if (type.indexOf("[B") >= 0) {
                            throw new RuntimeException("byte[] type can't used.");
                        }
            		}
            	}
        	} else {
	            
            	// Single-byte head: every column is trimmed with the single-byte pad char and then
            	// normalized by property type, the same way as the branch above.
            	strColValue = trim(strColValue, trimChar);
	            
	            String type = PropertyManager.getPropertyDescriptor(entity.getClass(), col.getName()).getPropertyType().getName();
	            if(!Strings.isNullOrEmpty(strColValue))
	            if (type.indexOf("String") > 0) {
	                
	                
	            }else {
	                strColValue = strColValue.replace(trimChar, '0');
	                if (type.indexOf("Integer") > 0) {
	                    if (Integer.valueOf(strColValue) == 0) {
	                        strColValue = "0";
	                    }else {
	                    	
	                    	strColValue = trim(strColValue, trimChar);
	                    }
	                } else if (type.indexOf("Long") > 0) {
	                    if (Long.valueOf(strColValue) == 0) {
	                        strColValue = "0";
	                    }else {
	                    	strColValue = trim(strColValue, trimChar);
	                    }
	                } else if (type.indexOf("BizRate") > 0) {
	                    if (Long.valueOf(strColValue) == 0) {
	                        strColValue = "0";
	                    }else {
	                    	strColValue = trim(strColValue, trimChar);
	                    }
	                } else if (type.indexOf("BizNumber") > 0) {
	                    if (strColValue.indexOf('.') < 0 && Long.valueOf(strColValue) == 0) {
	                        strColValue = "0";
	                    }else {
	                        if (Double.valueOf(strColValue) == 0) {
	                            strColValue = "0.0";
	                        }else {
	                        	strColValue = trim(strColValue, trimChar);
	                        }
	                    }
	                } else if (type.indexOf("Double") > 0) {
	                    if (Double.valueOf(strColValue) == 0) {
	                        strColValue = "0.0";
	                    }else {
	                    	strColValue = trim(strColValue, trimChar);
	                    }
	                } else if (type.indexOf("BizCurrency") > 0) {
	                    throw new RuntimeException("BizCurrency type can't used.");
	                } else if (type.indexOf("Boolean") > 0) {
	                    throw new RuntimeException("Boolean type can't used.");
	                } else if (type.indexOf("[B") >= 0) {
	                    throw new RuntimeException("byte[] type can't used.");
	                }
	            }
        	}
            
            // Width check on the final value: a multi-byte column must have lenB equal to twice
            // its character count, and a single-byte column must have lenB equal to its character
            // count. Anything else is rejected as mixed widths.
            if (col.isMultiByteFlg() && strColValue.length() * 2 != StringUtil.lenB(strColValue)) {
            	throw new RuntimeException("full-width and half-width are both can't exist.");
            }else if (!col.isMultiByteFlg() && strColValue.length() != StringUtil.lenB(strColValue)) { 	
            	throw new RuntimeException("full-width and half-width are both can't exist.");
            }
            // Databindのmapに追加するため、空をnullにします。
            map.put(col.getName(), Strings.isNullOrEmpty(strColValue) ? null : strColValue);
            
            // The offset advances by the characters actually consumed, which for a widened
            // multi-byte slice is more than colLength.
            location += strLength;
        }
        
        
        return map;
    }
}

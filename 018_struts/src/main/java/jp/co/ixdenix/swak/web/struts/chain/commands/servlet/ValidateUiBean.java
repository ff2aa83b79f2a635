/*
 * Validates the populated UI bean of the current request unless the event is NO_VALIDATION or
 * IGNORED_SUBMIT. For each populated request parameter it finds a field definition: by the key
 * itself, by the part after the first dot, or by a list-item key such as group[0].field. Each key
 * then gets, in order of priority, a conversion-error message, a required-value message, or Bean
 * Validation messages plus a SEIREKI date-format check; all messages go into the request's
 * ExceptionMessages. On failure the form is marked invalid and the request log result is set; on
 * success for a PAGER event the page number is stored on the list data source. All collaborators
 * are fetched from SWAKInjector on each call.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.conversion.accessor.ConversionErrors;
import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.util.ImmutableMapEntry;
import jp.co.ixdenix.swak.date.BizDateConfig;
import jp.co.ixdenix.swak.date.DateParser;
import jp.co.ixdenix.swak.date.SeirekiWarekiKbn;
import jp.co.ixdenix.swak.date.exception.DateParseException;
import jp.co.ixdenix.swak.date.exception.WarekiOutOfRangeException;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;
import jp.co.ixdenix.swak.util.string.ConvertUtil;
import jp.co.ixdenix.swak.validation.Groups;
import jp.co.ixdenix.swak.validation.annotations.IsValid;
import jp.co.ixdenix.swak.web.filter.RequestLogFilter;
import jp.co.ixdenix.swak.web.message.ExceptionMessages;
import jp.co.ixdenix.swak.web.struts.action.SwakServletActionContext;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.struts.configuration.SWAKStrutsConfig;
import jp.co.ixdenix.swak.web.ui.AbstractUiBean;
import jp.co.ixdenix.swak.web.ui.DataSource;
import jp.co.ixdenix.swak.web.ui.Event;
import jp.co.ixdenix.swak.web.ui.LabelValuePair;
import jp.co.ixdenix.swak.web.ui.PopulatedValueMap;
import jp.co.ixdenix.swak.web.ui.UiBeanPopuateState;
import jp.co.ixdenix.swak.web.ui.UserDefsList;
import jp.co.ixdenix.swak.web.upload.UploadFile;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * バリデーションを実行する.
 */
public class ValidateUiBean extends ProcessUiBean {

    @Override
    protected boolean process(final SwakServletActionContext actionContext) throws Exception {
        Event event = SWAKInjector.getInstance(Event.class);
        // Events of these two types skip validation entirely and leave the form state untouched.
        if (event.getType() != Event.EventType.NO_VALIDATION && event.getType() != Event.EventType.IGNORED_SUBMIT) {
            if (validate()) {
                return false;
            }
            // Both outcomes return false so the chain continues; a failure is signalled only
            // through formValid, the request log properties and the access log.
            actionContext.setFormValid(false);
            RequestLogFilter.RequestLogProps props = SWAKInjector.getInstance(RequestLogFilter.RequestLogProps.class);
            props.setResultCode(RequestLogFilter.RequestResultCode.LogicException);
            props.setForwardName("Exception:ValidationError");
            AccessLog.ActionFailure.log("バリデーションエラー");
            return false;
        }
        return false;
    }

    /**
     * Greedy first group, so "a[1].b[2].c" splits into "a[1].b", "2" and "c", and "items[3].name"
     * splits into "items", "3" and "name".
     */
    Pattern listItemIdPattern = Pattern.compile("(.+)\\[(\\d+)\\]\\.(.+)");

    protected boolean validate() {
        ExceptionMessages errorMessages = SWAKInjector
            .getInstance(ExceptionMessages.class);
        SwakActionConfig actionConfig = SWAKInjector
            .getInstance(SwakActionConfig.class);
        AbstractUiBean uiBean = (AbstractUiBean) SWAKInjector.getInstance(actionConfig.getUIBeanClass());
        @SuppressWarnings("unchecked")
        Map<String, Object> properties = (Map<String, Object>) SWAKInjector
            .getInstance(PopulatedValueMap.class);
        UiBeanPopuateState popuateState = SWAKInjector
            .getInstance(UiBeanPopuateState.class);
        Validator validator = SWAKInjector.getInstance(Validator.class);
        KinouDef kinouDef = SWAKInjector.getInstance(KinouDef.class);
        Event event = SWAKInjector.getInstance(Event.class);
        // Built lazily, at most once per validate call, and only when some key has a conversion
        // error.
        Map<String, String> conversionErrorMessages = null;

        String kinouId = getKinouId(actionConfig);

        boolean valid = true;

        // Only keys that were populated from the request are visited, so a required field that
        // never reached the request is not reported here.
        for (String paramKey : properties.keySet()) {
            ItemDef itemDef = findItemDef(actionConfig, uiBean.getPageNo(), paramKey);
            
            //項目定義取得できなかった場合
            if (null == itemDef && paramKey.indexOf(".") != -1 ){
            	// Everything after the first dot is used, so "a.b.c" is retried as "b.c".
            	String buhinnp = paramKey.substring(paramKey.indexOf(".") + 1);
                itemDef = findItemDef(actionConfig, uiBean.getPageNo(), buhinnp);
            }

            String groupId;
            TFieldDef fieldDef;

            if (itemDef != null) {
                groupId = itemDef.tfieldDef.getGroupId();
                fieldDef = itemDef.tfieldDef;
            } else {
                // List-item fallback: the field definition is looked up by page number, group id
                // and field name, and the row index is ignored.
                Matcher mat = listItemIdPattern.matcher(paramKey);
                if (mat.matches()) {
                    groupId = mat.group(1);
                    fieldDef = kinouDef.getTFieldDef(uiBean.getPageNo(), groupId, mat.group(3));
                } else {
                    groupId = null;
                    fieldDef = null;
                }
            }

            // A conversion error outranks every other check, so the required, constraint and
            // date-format checks are skipped for that key.
            if (popuateState.isConversionErrorOccurred() && popuateState.getConversionError().isError(paramKey)) {
                if (conversionErrorMessages == null) {
                    conversionErrorMessages = generateErrorMessages(uiBean, popuateState.getConversionError());
                }
                errorMessages.addMessage(conversionErrorMessages.get(paramKey), kinouId, fieldDef, paramKey);
                valid = false;
            } else if (validateRequired(uiBean, itemDef, paramKey)) {
                Class<?>[] groups = Groups.get(event.getGroups());
                // Keys ending in "$" skip Bean Validation but still get the date-format check
                // below.
                if (!paramKey.endsWith("$")) {
                    Set<ConstraintViolation<AbstractUiBean>> cvSet = validator.validateProperty(uiBean, paramKey, groups);
                    if (!cvSet.isEmpty()) {
                        // This key's violations are handed to the populate state before their
                        // messages are added.
                        popuateState.setConstraintViolations(cvSet);
                        for (ConstraintViolation<AbstractUiBean> cv: cvSet) {
                            errorMessages.addMessage(buildMessage(kinouId, groupId, cv), kinouId, fieldDef, paramKey);
                        }
                        valid = false;
                    }
                }

                // Runs even when constraint violations were found, so one key can receive both
                // kinds of message.
                if (!validateSeirekiFormat(properties, fieldDef, paramKey)) {
                    errorMessages.addMessage(buildSeirekiFormatMessage(kinouId, groupId, paramKey), kinouId, fieldDef, paramKey);
                    valid = false;
                }
            } else {
                // Reached when validateRequired returns false, that is, the field is required and
                // its value counts as empty.
                errorMessages.addMessage(buildRequiredMessage(kinouId, groupId, paramKey), kinouId, fieldDef, paramKey);
                valid = false;
            }
        }

        // イベントがバリデート成功かつPAGEREVENT場合
        if (valid && event.getType().equals(Event.EventType.PAGER)) {
            // PAGENER用情報取得
            TFieldDef group = event.getKinouDef().getGroupFieldDef(uiBean.getPageNo(), event.getEventSourceFieldDef().getGroupId());
            // Only list groups carry a pager; for them the DataSource property named by the event
            // group gets the event index as its page number.
            if (group.getGroupType().equals(TFieldDef.GroupTypes.list)) {
                DataSource<?> ds;
                try {
                    ds = (DataSource<?>) PropertyUtils.getProperty(uiBean, event.getGroup());
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    // Reflection failures are rethrown unchecked, which fails the request instead
                    // of the field.
                    throw new RuntimeException(e);
                }
    
                // PAGENER情報設定
                ds.setPageNo(event.getIndex());
            }
        }
        
        return valid;
    }

    /**
     * Maps each property that has a conversion error to its built message. Only the first message
     * of each conversion error is used, since ImmutableMap.copyOf rejects duplicate keys.
     */
    private Map<String, String> generateErrorMessages(final AbstractUiBean uiBean, final BeanAccessException ex) {
        final SwakActionConfig actionConfig = SWAKInjector.getInstance(SwakActionConfig.class);
        final String kinouId = getKinouId(actionConfig);

        return ImmutableMap.copyOf(Iterables.concat(Iterables.transform(ex.getConversionErrors(),
            new Function<ConversionErrors.ConversionError, Iterable<Map.Entry<String, String>>>() {
                public Iterable<Map.Entry<String, String>> apply(final ConversionErrors.ConversionError err) {
                    final ItemDef itemDef = findItemDef(actionConfig, uiBean.getPageNo(), err.getProperty());
                    // The single entry built here uses the conversion error's property as its key
                    // and the first message's text, arguments and the original value.
                    return Iterables.transform(Iterables.limit(err.getMessages(), 1), new Function<ConversionErrors.Message, Map.Entry<String, String>>() {
                            public Map.Entry<String, String> apply(final ConversionErrors.Message msg) {
                                // A property without an item definition gets a null group id.
                                String groupId = itemDef == null ? null : itemDef.tfieldDef.getGroupId();
                                return new ImmutableMapEntry<String, String>(err.getProperty(), buildMessage(kinouId, groupId, err.getProperty(), err.getOriginalValue(), msg));
                            }
                        });
                }
            })));
    }

    /**
     * Message arguments are the message's own arguments plus the original value under
     * "original-value"; that key overwrites a same-named argument. rebuildMessageArgs then adjusts
     * them for the property.
     */
    protected String buildMessage(final String kinouId, final String groupId, final String property, final Object ov, final ConversionErrors.Message msg) {
        Map<String, Object> args = new HashMap<>();
        args.putAll(msg.getMessageArgs());
        args.put("original-value", ov);
        rebuildMessageArgs(property, args);
        return buildMessage(kinouId, groupId, msg.getMessage(), args);
    }

    /**
     * Returns true when the value is present or the check does not apply (the bean is not an
     * AbstractUiBean, there is no item definition, or the field is not required); returns false
     * only for a required field whose value counts as empty.
     */
    private static boolean validateRequired(final Object bean, final ItemDef itemDef, final String paramKey) {
        if (!(bean instanceof AbstractUiBean)) {
            return true;
        }

        AbstractUiBean uiBean = (AbstractUiBean) bean;

        if (itemDef != null && itemDef.tfieldDef.isRequired()) {
            Object obj = null;
            UserDefsList userDefsList = null;
            try {
                BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);
                // Row data is read in two steps: the branch path gives the row object and the leaf
                // path gives the value inside it.
                if (itemDef.isRowData()) {
                    final Object baseData = beanAccessor.getProperty(bean, itemDef.rowData.branch, Object.class);
                    if (baseData != null) {
                        Method[] ms = baseData.getClass().getMethods();
                        Method isValidMethod = null;
                        // Every public method is scanned and the last one carrying @IsValid wins
                        // if more than one has it.
                        for (Method m : ms) {
                            if (m.isAnnotationPresent(IsValid.class)) {
                                isValidMethod = m;
                            }
                        }

                        if (isValidMethod != null) {
                            // The @IsValid method must take no parameters and return boolean or
                            // Boolean, otherwise a RuntimeException is thrown.
                            if (!(isValidMethod.getReturnType() == Boolean.class || isValidMethod.getReturnType() == boolean.class) || !(isValidMethod.getParameterTypes().length == 0)) {
                                throw new RuntimeException("invalid IsValid-method:" + isValidMethod);
                            }

                            //有効フラグ、検査
                            boolean isValid = (Boolean) isValidMethod.invoke(baseData);
                            // An inactive row passes the required check whatever its value is.
                            if (!isValid) {
                                return true;
                            }
                        }
                    }

                    obj = beanAccessor.getProperty(baseData, itemDef.rowData.leaf, Object.class);
                } else {
                	// Dotted key "part.prop": the component object is read through its field, and
                	// "prop" is then read directly from that object's field.
                	if (paramKey.indexOf(".") != -1 ){
                    	String buhinn = paramKey.substring(0, paramKey.indexOf("."));
                    	String buhinnp = paramKey.substring(paramKey.indexOf(".") + 1);

                    	Field fBuhinn = ClassUtils.findField(uiBean.getClass(), buhinn);
                		Object buhinnObj = null;
                		if (null != fBuhinn) {
                			fBuhinn.setAccessible(true);
                			buhinnObj = fBuhinn.get(uiBean);
                		}
                		Field fBuhinnp = null == buhinnObj ? null : ClassUtils.findField(buhinnObj.getClass(), buhinnp);

                		//Beanにフィールド存在しない場合、スコープ属性など
                		if(null == fBuhinnp) {
                    		//単一項目
                    		if (null == fBuhinn || null != buhinnObj) {
                    			obj = beanAccessor.getProperty(uiBean, paramKey, Object.class);
                    		}
                        }else {
                        	//beanの項目
                        	fBuhinnp.setAccessible(true);
                        	obj = fBuhinnp.get(buhinnObj);
                        }
                	}else {
                    	//単一項目
                    	obj = beanAccessor.getProperty(uiBean, paramKey, Object.class);
                    }
                }
               //-------------------------------------------------------------
               //OptionBeanListフィールドがある場合、
               //その選択肢をUserDefsListに取得する
               //-------------------------------------------------------------
               Field f = ClassUtils.findField(uiBean.getClass(), paramKey + "OptionBeanList");
               if(null != f){
            	   f.setAccessible(true);
            	   Object loopChain = f.get(uiBean);
            	   // The OptionBeanList field holds an object with a public no-arg get(); its
            	   // result is either used as a UserDefsList, chosen because its class name
            	   // contains "UserDefsList", or treated as a list of LabelValuePair and copied
            	   // into a new UserDefsList.
            	   Method m = loopChain.getClass().getMethod("get");
            	   m.setAccessible(true);
            	   userDefsList = new UserDefsList();
            	   Object objInner = m.invoke(loopChain);
            	   if(objInner.getClass().
            			toString().indexOf("UserDefsList") != -1){
            		   userDefsList = (UserDefsList) m.invoke(loopChain);
            	   }else{
            		   List<LabelValuePair> labelValuePairList = (List<LabelValuePair>)m.invoke(loopChain);
            		   for(LabelValuePair lvp : labelValuePairList){
            			   userDefsList.add(lvp);
            		   }
            	   }
               }
            } catch (Exception e) {
                // Any accessor or reflection failure, including the checked @IsValid shape error,
                // is rethrown as a RuntimeException.
                throw new RuntimeException(e);
            }

            if (obj == null) {
                return false;
            }

            // For BizCurrency, BizNumber and BizRate values, an empty string form counts as no
            // value.
            if (obj instanceof BizCurrency) {
                BizCurrency bizCurrency = (BizCurrency) obj;
                if (Strings.isNullOrEmpty(bizCurrency.toString())) {
                    return false;
                }
            }

            if (obj instanceof BizNumber) {
                BizNumber bizNumber = (BizNumber) obj;
                if (Strings.isNullOrEmpty(bizNumber.toString())) {
                    return false;
                }
            }

            if (obj instanceof BizRate) {
                BizRate bizRate = (BizRate) obj;
                if (Strings.isNullOrEmpty(bizRate.toString())) {
                    return false;
                }
            }

            if (obj instanceof CharSequence) {
            	String content = null;
            	// The loop keeps only the label of the last option, so an empty last label makes
            	// the field count as missing whatever text was entered.
            	if(null!= userDefsList){
                	for(LabelValuePair lvp : userDefsList){
                		content = lvp.getLabel();
                	}
            	}

            	if(null != content && Strings.isNullOrEmpty(content)){
            		return false;
            	}

                if (((CharSequence) obj).length() == 0) {
                    return false;
                }
            } else if (obj.getClass().isArray()) {
                if (Array.getLength(obj) == 0) {
                    return false;
                }
            } else if (obj instanceof Classification) {
                String kbnPtn = itemDef.tfieldDef.getKbnPattern();
                // A pattern starting with "$" is a property path on the UI bean, so "$kbn" reads
                // the pattern from property "kbn".
                if (kbnPtn != null && kbnPtn.startsWith("$")) {
                    BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);

                    try {
                        kbnPtn = beanAccessor.getProperty(uiBean, kbnPtn.substring(1));
                    } catch (BeanAccessException e) {
                        throw new RuntimeException(e);
                    }
                }

                String content = ((Classification) obj).getContent(kbnPtn);
                // A Classification counts as present only when it gives non-empty content for the
                // resolved pattern.
                return !Strings.isNullOrEmpty(content);
            } else if (obj instanceof UploadFile) {
                UploadFile file = (UploadFile) obj;
                if (Strings.isNullOrEmpty(file.getFileName())) {
                    return false;
                }
            }

            // Any other non-null type counts as present.
            return true;
        }
        return true;
    }

    private boolean validateSeirekiFormat(final Map<String, Object> properties, final TFieldDef fieldDef, final String paramKey) {
        // The check applies to the three explicit _SEIREKI date input methods, and to dateY,
        // dateYM and dateYMD when BizDateConfig is set to SEIREKI; every other field passes.
        if (fieldDef != null
                && (TFieldDef.InputMethods.dateY_SEIREKI.equals(fieldDef.getInputMethod())
                || TFieldDef.InputMethods.dateYM_SEIREKI.equals(fieldDef.getInputMethod())
                || TFieldDef.InputMethods.dateYMD_SEIREKI.equals(fieldDef.getInputMethod())
                || (BizDateConfig.instance.getSeirekiWarekiKbn().equals(SeirekiWarekiKbn.SEIREKI) && TFieldDef.InputMethods.dateY.equals(fieldDef.getInputMethod()))
                || (BizDateConfig.instance.getSeirekiWarekiKbn().equals(SeirekiWarekiKbn.SEIREKI) && TFieldDef.InputMethods.dateYM.equals(fieldDef.getInputMethod()))
                || (BizDateConfig.instance.getSeirekiWarekiKbn().equals(SeirekiWarekiKbn.SEIREKI) && TFieldDef.InputMethods.dateYMD.equals(fieldDef.getInputMethod())))) {
            String sParamValue = null;
            Object paramValue = properties.get(paramKey);
            if (paramValue != null) {
                // A one-element array, as request parameters usually are, is unwrapped to its
                // single value; longer arrays are checked through the array's own toString.
                if (paramValue.getClass().isArray() && Array.getLength(paramValue) == 1) {
                    paramValue = Array.get(paramValue, 0);
                }
                sParamValue = paramValue.toString();
            }

            // Empty input passes here; whether the field may be empty is left to the required
            // check.
            if (!Strings.isNullOrEmpty(sParamValue)) {
                String testParam = ConvertUtil.toHanAll(sParamValue, 1, 0);
                String[] result;
                try {
                    result = new DateParser(testParam).parse();
                } catch (DateParseException | WarekiOutOfRangeException e) {
                    // Input that DateParser cannot parse, or that it rejects as out of range,
                    // fails the format check.
                    return false;
                }

                String gengou = result[0];
                // Parseable input whose first parse result (held as gengou) is non-null still
                // fails the check.
                if (gengou != null) {
                    return false;
                }
            }

            return true;
        }

        return true;
    }

    private String buildMessage(final String kinouId, final String groupId, final ConstraintViolation<AbstractUiBean> cv) {
        return buildMessage(kinouId, groupId, cv.getMessage(), buildMessageArgs(cv));
    }

    private Map<String, Object> buildMessageArgs(final ConstraintViolation<AbstractUiBean> cv) {
        Map<String, Object> args = new HashMap<>();
        // The constraint annotation's attributes become the message arguments, adjusted for the
        // violation's property path.
        args.putAll(cv.getConstraintDescriptor().getAttributes());
        rebuildMessageArgs(cv.getPropertyPath(), args);
        return args;
    }

    private String buildRequiredMessage(final String kinouId, final String groupId, final String paramKey) {
        Map<String, Object> args = new HashMap<>();
        rebuildMessageArgs(paramKey, args);
        // The configured required-error code is wrapped in braces to form the message key; the
        // SEIREKI format message below is built the same way from its own code.
        return buildMessage(kinouId, groupId, "{" + SWAKStrutsConfig.instance.getRequiredErrorCd() + "}", args);
    }

    private String buildSeirekiFormatMessage(final String kinouId, final String groupId, final String paramKey) {
        Map<String, Object> args = new HashMap<>();
        rebuildMessageArgs(paramKey, args);
        return buildMessage(kinouId, groupId, "{" + SWAKStrutsConfig.instance.getSeirekiFormatErrorCd() + "}", args);
    }
}

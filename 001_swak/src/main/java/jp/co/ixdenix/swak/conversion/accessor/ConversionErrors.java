package jp.co.ixdenix.swak.conversion.accessor;

import java.util.List;
import java.util.Map;

/**
 * 変換エラー情報を格納するコンテナ。
 *
 */
public interface ConversionErrors extends Iterable<ConversionErrors.ConversionError> {

	/**
	 * check if this object contains no error.
	 *
	 * @return true if there is no error
	 */
	boolean isEmpty();

	/**
	 * check if this object contains any error for the given property.
	 *
	 * @param property property name to check
	 * @return true if this object has error about given property
	 */
	boolean isError(String property);

	/**
	 * get error information of given property. <br/>
	 *
	 * @param property property where to get conversion errors.
	 * @return error object associated with given property. null if not error.
	 */
	ConversionError getError(String property);

	/**
	 * pair of property and corresponding errors.
	 */
	interface ConversionError {

		/**
		 * get property
		 *
		 */
		String getProperty();

		/**
		 * acquire error-messages associated with property-value.<br/>
		 *
		 * @return List<Message> a not empty message list, never returns null.
		 */
		List<Message> getMessages();

		/**
		 * get original value which caused a conversion error.
		 *
		 * @return converting value, never returns null.
		 */
		Object getOriginalValue();

		/**
		 * add error message for given property
		 *
		 * @param messageTemplate message-template.
		 * @param message interpolated message.
		 * @param messageArgs message-arguments used for message interpolate.
		 */
		void addError(String messageTemplate, String message, Map<String, Object> messageArgs);

	}

	/**
	 * message for conversion error. <br/>
	 *
	 * 変換エラーメッセージ設定用クラス.
	 *
	 */
	interface Message {

		/**
		 * message about conversion error.
		 *
		 */
		String getMessage();

		/**
		 * mesage-template, this template does not interpolated.
		 *
		 * @return message-template
		 */
		String getMessageTemplate();

		/**
		 * message-arguments, key means argument-name message-template.
		 *
		 * @return message-arguments.
		 */
		Map<String, Object> getMessageArgs();

	}

}

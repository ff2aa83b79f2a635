/*
 * Turns records supplied by a subclass's read() into populated, validated entities, keeping one
 * record of lookahead. hasNext() fills the lookahead on its first call, so it must be called
 * before the first next(). next() then takes the buffered record, reads the following one, creates
 * an entity and fills it through populate(). Conversion and Bean Validation failures for one
 * record are gathered into a single CvtVdtException. iterator() wraps the reader in a single-use
 * Iterator that rethrows checked exceptions unchecked.
 */
package jp.co.ixdenix.swak.file.manager.reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.conversion.accessor.ConversionErrors;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.file.FileEntityReader;
import jp.co.ixdenix.swak.file.exception.CvtVdtException;
import jp.co.ixdenix.swak.util.message.MessageBuilder;

public abstract class AbstractFileEntityReader<E> implements
		FileEntityReader<E> {

	/** 次のインスタンス */
	private Map<String, String> next = null;
	/** 初回フラグ */
	protected boolean first = true;
	/** 行番号 1スタート */
	private int rowIndex = 0;

	/** Iterator */
	private Iterator<E> iterator = null;

	/**
	 * @see jp.co.ixdenix.swak.file.FileEntityReader#hasNext()
	 */
	@Override
	public boolean hasNext() throws IOException {
		// first is cleared right after this initial read, so later hasNext() calls only look at
		// the buffer and never consume a record.
		if (first) {
			next = read();
			first = false;
		}
		return next != null && !next.isEmpty();
	}

	/**
	 * @see jp.co.ixdenix.swak.file.FileEntityReader#next()
	 */
	@Override
	public E next() throws IOException, CvtVdtException {
		// The record is taken out before the lookahead is refreshed. rowIndex becomes its 1-based
		// number (1 on the first call), and the message arguments report that number.
		Map<String, String> original = next;
		rowIndex++;
		// The reader reads ahead before populate(). If populate throws CvtVdtException, the reader
		// has already moved past the bad record, so a caller can catch the exception and carry on
		// with hasNext().
		next = read();
		E entity = createEntity();
		populate(entity, original);

		return entity;
	}

	// ---------------------------------------------- common

	/**
	 * 次の値を読み込む。
	 *
	 * @return 次の値。無い場合はnull
	 */
	protected abstract Map<String, String> read() throws IOException;

	/**
	 * インスタンスを生成する。
	 *
	 * @return 生成されたインスタンス。
	 */
	protected abstract E createEntity();

	/**
	 * データを設定する。
	 *
	 * @param entity
	 *            インスタンス
	 * @param datas
	 *            項目名と値のマップ
	 */
	protected void populate(E entity, Map<String, String> datas) throws CvtVdtException {

		List<CvtVdtException.Message> messages = null;

		// 型変換
		BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);
		ConversionErrors cvtErrors = null;
		try {
			// On failure, the accessor's exception lists each field that could not be converted,
			// and each one becomes a CONVERSION message.
			beanAccessor.setProperties(entity, datas);
		} catch (BeanAccessException e) {
			cvtErrors = e.getConversionErrors();
			messages = new ArrayList<CvtVdtException.Message>();
			Iterator<? extends ConversionErrors.ConversionError> iterator = cvtErrors.iterator();
			while (iterator.hasNext()) {
				messages.add(buildConversionMessage(iterator.next()));
			}
		}

		// Bean Validation
		for (String name : datas.keySet()) {
			// Fields that failed conversion are skipped here, so a bad field gets only its
			// conversion message. serialVersionUID is never validated.
			if("serialVersionUID".equals(name) || (cvtErrors != null && cvtErrors.isError(name))) {
				continue;
			}

			Validator validator = SWAKInjector.getInstance(Validator.class);
			// Only names present in the record map are validated, so entity properties absent from
			// the record are not checked.
			Set<ConstraintViolation<E>> cvSet = validator.validateProperty(entity, name);
			if (cvSet != null && !cvSet.isEmpty()) {
				if (messages == null) {
					messages = new ArrayList<CvtVdtException.Message>();
				}
				for (ConstraintViolation<E> cv : cvSet) {
					messages.add(buildValidationMessage(cv));
				}
			}
		}

		// 変換・検証エラーが有る場合は例外を送出する。
		if (messages != null) {
			// All collected messages are thrown together: conversion messages first, then
			// validation messages in the record map's iteration order.
			throw new CvtVdtException(messages.toArray(new CvtVdtException.Message[messages
					.size()]));
		}
	}

	/**
	 * 型変換エラー用のメッセージを組み立てる。
	 *
	 * @return メッセージ
	 */
	protected CvtVdtException.Message buildConversionMessage(ConversionErrors.ConversionError error) {

		MessageBuilder msgBuilder = getMessageBuilder();

		StringBuilder message = new StringBuilder();

		for(ConversionErrors.Message msg : error.getMessages()) {
			// Each message is formatted with its own arguments and followed by a newline. The last
			// newline is removed afterwards, so messages A and B give "A\nB".
			message.append(msgBuilder.buildMessage(msg.getMessage(), buildMessageArgs(error, msg)))
					.append("\n");
		}
		message.deleteCharAt(message.length() - 1);

		return new CvtVdtException.Message(message.toString(), CvtVdtException.MessageType.CONVERSION);
	}

	/**
	 * 検証エラー用のメッセージを組み立てる。
	 *
	 * @return メッセージ
	 */
	protected CvtVdtException.Message buildValidationMessage(
			ConstraintViolation<E> cv) {

		MessageBuilder msgBuilder = getMessageBuilder();
		String message =
			msgBuilder.buildMessage(cv.getMessage(), buildMessageArgs(cv));
		return new CvtVdtException.Message(message, CvtVdtException.MessageType.VALIDATION);
	}

	/**
	 * メッセージビルダーを取得する。
	 *
	 * @return メッセージビルダー
	 */
	protected MessageBuilder getMessageBuilder() {
		return SWAKInjector.getInstance(MessageBuilder.class);
	}

	/**
	 * 型変換エラー用のメッセージ引数を構築する。
	 *
	 * @param error
	 *            エラー
	 * @param msg
	 *            メッセージ
	 * @return メッセージ引数
	 */
	protected Map<String, Object> buildMessageArgs(ConversionErrors.ConversionError error, ConversionErrors.Message msg) {
		Map<String, Object> args = new HashMap<String, Object>();
		// Message arguments are copied first, so the original-value and row-index entries put
		// afterwards override any keys of the same name.
		args.putAll(msg.getMessageArgs());
		args.put("original-value", error.getOriginalValue());
		args.put("row-index", this.rowIndex);

		return args;
	}

	/**
	 * 検証エラー用のメッセージ引数を構築する。
	 *
	 * @param cv
	 *            エラー
	 * @return メッセージ引数
	 */
	protected Map<String, Object> buildMessageArgs(ConstraintViolation<E> cv) {
		Map<String, Object> args = new HashMap<String, Object>();
		if (cv.getConstraintDescriptor().getAttributes() != null) {
			args.putAll(cv.getConstraintDescriptor().getAttributes());
		}

		// The property path is wrapped in braces, e.g. path name gives "{name}".
		args.put("item-id", "{" + cv.getPropertyPath().toString() + "}");
		args.put("original-value", cv.getInvalidValue());

		args.put("row-index", this.rowIndex);

		return args;
	}

	// ---------------------------------------------- Iterable

	@Override
	public Iterator<E> iterator() {

		// Only one iterator is ever handed out, and a second call throws. It shares this reader's
		// lookahead, so iterating and calling next() directly advance the same position.
		if (iterator == null) {
			final FileEntityReader<E> reader = this;
			iterator = new Iterator<E>() {

				@Override
				public boolean hasNext() {
					try {
						return reader.hasNext();
					} catch (IOException e) {
						// 継承元の型がIOExceptionを送出するため、
						// RuntimeExceptionに再ラップして送出する。
						throw new RuntimeException(e);
					}
				}

				@Override
				public E next() {
					try {
						// Callers that need the conversion messages must unwrap getCause() from
						// the RuntimeException.
						return reader.next();
					} catch (IOException e) {
						// 継承元の型がIOExceptionを送出するため、
						// RuntimeExceptionに再ラップして送出する。
						throw new RuntimeException(e);
					} catch (CvtVdtException e) {
						// 継承元の型がCvtVdtExceptionを送出するため、
						// RuntimeExceptionに再ラップして送出する。
						throw new RuntimeException(e);
					}
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};

			return iterator;
		}

		throw new UnsupportedOperationException("This iterator can use only once.");
	}
}

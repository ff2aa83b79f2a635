/*
 * Gives every format manager the shared read and write paths. Each overload that takes an entity
 * class first builds a FileDescription through parseDescription, which joins the subclass's
 * parseHeadDesc and parseColumnDesc results, then hands it to the matching description-based
 * overload. Reading pulls entities one at a time from a subclass's reader and, when isLenient is
 * true, gathers the messages of every failed row instead of stopping at the first. Writing opens a
 * subclass's writer for the description inside a try-with-resources block. Subclasses find
 * annotated members through findAllFields and findAllMethods, which walk the class chain up to
 * Object.
 */
package jp.co.ixdenix.swak.file.manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixdenix.swak.file.FileDescription;
import jp.co.ixdenix.swak.file.FileEntityManager;
import jp.co.ixdenix.swak.file.FileEntityReader;
import jp.co.ixdenix.swak.file.FileEntityWriter;
import jp.co.ixdenix.swak.file.description.ColumnDesc;
import jp.co.ixdenix.swak.file.description.HeadDesc;
import jp.co.ixdenix.swak.file.exception.CvtVdtException;
import jp.co.ixdenix.swak.file.exception.LenientCvtVdtException;

/**
 * AbstractFileEntityManager
 */
public abstract class AbstractFileEntityManager implements FileEntityManager {

	@Override
	public <E> List<E> read(Class<E> entityClass, InputStream in) throws IOException, CvtVdtException {
		return this.read(this.parseDescription(entityClass), in);
	}

	@Override
	public <E> List<E> read(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc, InputStream in)
			throws IOException, CvtVdtException {
		List<E> result = new ArrayList<>();
		// Read once before the loop, so the mode cannot change partway through a file.
		boolean lenient = this.isLenient();
		FileEntityReader<E> fileEntityReader = this.getFileEntityReader(fileDesc, in);
		try {
			List<CvtVdtException.Message[]> multiMessages = null;
			// Each call to next yields one entity; a row that fails conversion or validation
			// throws CvtVdtException, and the loop goes on to the following row only in lenient
			// mode.
			while (fileEntityReader.hasNext()) {
				try {
					result.add(fileEntityReader.next());
				} catch (CvtVdtException e) {
					// In strict mode the first bad row ends the read; the entities gathered so far
					// are dropped, and the finally block still closes the reader.
					if (!lenient) {
						throw e;
					}
					if (multiMessages == null) {
						multiMessages = new ArrayList<>();
					}
					// One array per failed row keeps each row's messages grouped; with rows 2 and
					// 5 failing, the list holds two arrays in that order.
					multiMessages.add(e.getMessages());
				}
			}

			// lenient の場合は全行を読み終えてからまとめて例外を投げる
			if (multiMessages != null) {
				// Thrown even when some rows succeeded, so a caller never gets a partial list:
				// with 10 rows and one failure, the 9 good entities are discarded.
				throw new LenientCvtVdtException(
						multiMessages.toArray(new CvtVdtException.Message[multiMessages.size()][]));
			}

		} finally {
			if (fileEntityReader != null) {
				try {
					// A close failure is swallowed, so it cannot replace an exception already
					// leaving the try block, nor fail a read whose rows all converted.
					fileEntityReader.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	@Override
	public <E> FileEntityReader<E> getFileEntityReader(Class<E> entityClass, InputStream in) throws IOException {
		return this.getFileEntityReader(this.parseDescription(entityClass), in);
	}

	@Override
	public <E> void write(Class<E> entityClass, Iterable<E> entityIterable, OutputStream out) throws IOException {
		// Both write overloads without a close flag pass true, the default for closing.
		this.write(this.parseDescription(entityClass), entityIterable, out, true);
	}

	@Override
	public <E> void write(FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> filelayout,
			Iterable<E> entityIterable, OutputStream out) throws IOException {
		this.write(filelayout, entityIterable, out, true);
	}

	@Override
	public <E> void write(Class<E> entityClass, Iterable<E> entityIterable, OutputStream out, boolean closeFlg)
			throws IOException {
		this.write(this.parseDescription(entityClass), entityIterable, out, closeFlg);
	}

	@Override
	public <E> void write(Class<E> entityClass, Iterable<E> entityIterable, OutputStream out, InputStream in)
			throws IOException {
		this.write(this.parseDescription(entityClass), entityIterable, out, in);
	}

	/**
	 * Uses the writer variant that also takes an input stream. A close error is thrown after a
	 * completed write; after a failed write, the write's error wins.
	 */
	@Override
	public <E> void write(
			FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
			Iterable<E> entityIterable, OutputStream out, InputStream in) throws IOException {
		try (FileEntityWriter<E> fileEntityWriter = this.getFileEntityWriter(fileDesc, out, in)) {
			fileEntityWriter.write(entityIterable);
		}
	}

	@Override
	public <E> void write(FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> filelayout,
			Iterable<E> entityIterable, OutputStream out, boolean closeFlg) throws IOException {
		// The writer is closed when the block ends, both after a successful write and when write
		// throws.
		try (FileEntityWriter<E> fileEntityWriter = this.getFileEntityWriter(filelayout, out, closeFlg)) {
			fileEntityWriter.write(entityIterable);
		}
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(Class<E> entityClass, OutputStream out) throws IOException {
		return this.getFileEntityWriter(this.parseDescription(entityClass), out, true);
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(Class<E> entityClass, OutputStream out, boolean closeFlg)
			throws IOException {
		return this.getFileEntityWriter(this.parseDescription(entityClass), out, closeFlg);
	}

	@Override
	public <E> FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> parseDescription(Class<E> entityClass) {
		// A new description is built on every call, so the annotations are parsed again for each
		// read or write that starts from a class.
		return new FileDescription<E, HeadDesc, ColumnDesc>(entityClass, this.parseHeadDesc(entityClass),
				this.parseColumnDesc(entityClass));
	}

	/**
	 * ヘッダ情報の取得
	 *
	 * @param <E>         Model Class
	 * @param entityClass Model Class
	 *
	 * @return ヘッダ情報
	 */
	protected abstract <E> HeadDesc parseHeadDesc(Class<E> entityClass);

	/**
	 * カラム情報の取得
	 *
	 * @param <E>         Model Class
	 * @param entityClass Model Class
	 *
	 * @return カラム情報
	 */
	protected abstract <E> ColumnDesc[] parseColumnDesc(Class<E> entityClass);

	/**
	 * フィールドすべてを取り出す、親フィールドも
	 *
	 * @param entityClass Entity Class
	 *
	 * @return 全フィールド
	 */
	protected Field[] findAllFields(Class<?> entityClass) {
		// Keyed by field name, so a field declared in a subclass hides a same-named field of a
		// superclass; the array follows HashMap order, not declaration order.
		Map<String, Field> fields = new HashMap<>();
		this.findAllFields(entityClass, fields);
		return fields.values().toArray(new Field[fields.values().size()]);
	}

	private void findAllFields(Class<?> entityClass, Map<String, Field> fields) {
		if (entityClass == Object.class) {
			return;
		}
		Field[] declaredFields = entityClass.getDeclaredFields();
		for (Field field : declaredFields) {
			// The subclass is visited first, so its field is kept and any inherited field with the
			// same name is skipped.
			if (!fields.containsKey(field.getName())) {
				fields.put(field.getName(), field);
			}
		}
		// Recursion ends at Object, whose members are never collected.
		this.findAllFields(entityClass.getSuperclass(), fields);
	}

	/**
	 * メソッドをすべて取り出す、親メソッドも
	 *
	 * @param entityClass Entity Class
	 *
	 * @return 全メソッド
	 */
	protected Method[] findAllMethods(Class<?> entityClass) {
		// Keyed by method name alone, so overloads collapse: among methods sharing a name in one
		// class only one is kept, and a subclass's method hides inherited ones of that name.
		Map<String, Method> methods = new HashMap<>();
		this.findAllMethods(entityClass, methods);
		return methods.values().toArray(new Method[methods.values().size()]);
	}

	private void findAllMethods(Class<?> entityClass, Map<String, Method> methods) {
		if (entityClass == Object.class) {
			return;
		}
		Method[] declaredMethods = entityClass.getDeclaredMethods();
		for (Method method : declaredMethods) {
			if (!methods.containsKey(method.getName())) {
				methods.put(method.getName(), method);
			}
		}
		this.findAllMethods(entityClass.getSuperclass(), methods);
	}

	protected boolean isLenient() {
		// Strict by default; ConfigurableFileEntityManager overrides this to read the lenient
		// setting from its configuration.
		return false;
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(FileDescription<E, ? extends HeadDesc, ? extends ColumnDesc> fileDesc,
			OutputStream out, InputStream in) throws IOException {
		return null;
	}

	@Override
	public <E> FileEntityWriter<E> getFileEntityWriter(Class<E> entityClass, OutputStream out, InputStream in)
			throws IOException {
		// Goes through the description overload, which a subclass such as
		// Excel2007FileEntityManager overrides to build a writer that also takes an input stream.
		return this.getFileEntityWriter(this.parseDescription(entityClass), out, in);
	}

}

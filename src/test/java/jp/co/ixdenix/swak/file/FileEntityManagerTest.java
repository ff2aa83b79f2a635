/*
 * Round-trips annotated beans through a FileEntityManager for CSV, fixed length, binary, plain
 * text, XLS and XLSX. Each test writes beans into a byte array and checks the bytes as text or
 * through POI. It then reads them back and compares them with the originals using Lombok's
 * field-by-field equals. The nested classes carry each format's layout annotations. The manager,
 * in and write helpers build input and output in memory, so no files are touched. Lenient reading,
 * streaming readers and writers, appending to a template workbook and the stream close flag are
 * also covered.
 */
package jp.co.ixdenix.swak.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.validation.constraints.Size;

import jp.co.ixdenix.swak.file.description.text.csv.annotations.Column;
import jp.co.ixdenix.swak.file.description.text.csv.annotations.Head;
import jp.co.ixdenix.swak.file.exception.CvtVdtException;
import jp.co.ixdenix.swak.file.exception.LenientCvtVdtException;
import jp.co.ixdenix.swak.file.manager.Configuration;
import jp.co.ixdenix.swak.file.util.FixedlengthConvertUtil;
import jp.co.ixdenix.swak.file.util.SeparateConvertUtil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/** F1-F6: beans to and from CSV, fixed length, binary, plain, XLS and XLSX. */
public class FileEntityManagerTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/db/file");
    }

    @Head(strictQuotes = false, encoding = "UTF-8")
    @Data @NoArgsConstructor @AllArgsConstructor
    public static class User {
        @Column(order = 1, label = "ID")
        private Integer id;
        @Column(order = 2, label = "名前")
        @Size(max = 6)
        private String name;
    }

    /**
     * Code takes 5 characters and name takes 6, so one record is 11 characters. The expected text
     * shows numbers zero-padded on the left and text space-padded on the right: 42 becomes "00042"
     * and "Taro" becomes "Taro  ".
     */
    @jp.co.ixdenix.swak.file.description.text.fixedlength.annotations.Head(encoding = "UTF-8")
    @Data @NoArgsConstructor @AllArgsConstructor
    public static class Fixed {
        @jp.co.ixdenix.swak.file.description.text.fixedlength.annotations.Column(order = 1, length = 5)
        private Integer code;
        @jp.co.ixdenix.swak.file.description.text.fixedlength.annotations.Column(order = 2, length = 6)
        private String name;
    }

    /**
     * Each record is 3 + 4 = 7 bytes with multiLine false, so two records give exactly 14 bytes
     * with nothing between them.
     */
    @jp.co.ixdenix.swak.file.description.text.binaryfixid.annotations.Head(encoding = "US-ASCII", multiLine = false)
    @Data @NoArgsConstructor @AllArgsConstructor
    public static class Binary {
        @jp.co.ixdenix.swak.file.description.text.binaryfixid.annotations.Column(order = 1, length = 3)
        private String kind;
        @jp.co.ixdenix.swak.file.description.text.binaryfixid.annotations.Column(order = 2, length = 4)
        private Integer count;
    }

    /**
     * Reuses Binary's columns but leaves multiLine at its default. Reading with this class accepts
     * records separated by CRLF, with the last record lacking one.
     */
    @jp.co.ixdenix.swak.file.description.text.binaryfixid.annotations.Head(encoding = "US-ASCII")
    public static class Lines extends Binary {
    }

    /** A field without a Column is not a column. */
    @jp.co.ixdenix.swak.file.description.text.binaryfixid.annotations.Head(encoding = "US-ASCII", multiLine = false)
    public static class Noted extends Binary {
        /**
         * Noted inherits Binary's Lombok equals, which compares only kind and count, so rows read
         * as Noted compare equal to the written Binary rows.
         */
        private String note;
    }

    /**
     * Rows go to the sheet "users", under a header row of labels at row 0. Data therefore starts
     * at row 1, and two beans make getLastRowNum() return 2.
     */
    @jp.co.ixdenix.swak.file.description.excel.annotations.Head(sheet = "users", labelbgcolor = "YELLOW")
    @Data @NoArgsConstructor @AllArgsConstructor
    public static class Sheeted {
        @jp.co.ixdenix.swak.file.description.excel.annotations.Column(order = 1, label = "ID")
        private Integer id;
        @jp.co.ixdenix.swak.file.description.excel.annotations.Column(order = 2, label = "名前")
        private String name;
    }

    /**
     * A new manager is requested from the default factory on every call instead of reusing one
     * across steps.
     */
    private static FileEntityManager manager(FileType type) {
        return FileEntityManagerFactory.getDefaultFactory().createFileEntityManager(type);
    }

    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes every bean into memory and returns the bytes, which the tests decode or pass back to
     * read.
     */
    private static <E> byte[] write(FileType type, Class<E> cls, List<E> beans) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manager(type).write(cls, beans, out);
        return out.toByteArray();
    }

    /**
     * One ASCII name and one Japanese name, so both the label and the value encodings are
     * exercised. Both names fit within the size limit of 6.
     */
    private static final List<User> USERS = Arrays.asList(new User(1, "Taro"), new User(2, "花子"));

    @Test
    public void csvWriteReadStreamAndDerivedLayout() throws Exception {
        byte[] csv = write(FileType.CSV, User.class, USERS);
        assertEquals("ID,名前\r\n1,Taro\r\n2,花子\r\n", new String(csv, StandardCharsets.UTF_8));
        assertEquals(USERS, manager(FileType.CSV).read(User.class, new ByteArrayInputStream(csv)));

        List<User> streamed = new ArrayList<>();
        for (User user : manager(FileType.CSV).getFileEntityReader(User.class, new ByteArrayInputStream(csv))) {
            streamed.add(user);
        }
        assertEquals(USERS, streamed);

        // a layout taken from the header: the labels become the property names
        FileEntityManager mgr = manager(FileType.CSV);
        // The header labels "id,name" match the field names. The derived description then reads a
        // second stream, which repeats the header line before the data.
        FileDescription<User, ?, ?> desc = mgr.parseDescription(User.class, in("id,name\r\n"));
        assertEquals(Arrays.asList(new User(7, "Jiro")), mgr.read(desc, in("id,name\r\n7,Jiro\r\n")));

        // The utility converts one bean without a header or a line end.
        assertEquals("1,Taro", SeparateConvertUtil.beanToStringForSeparate(USERS.get(0), ','));
        assertEquals(new User(3, "Saburo"), SeparateConvertUtil.stringToBeanForSeparate("3,Saburo", User.class, ','));
    }

    @Test
    public void badRowsFailFirstOrAllWhenLenient() throws Exception {
        // "x" cannot become the Integer ID, and "TooLongName" breaks the size limit. By default
        // reading stops at the first bad row, so only one CONVERSION message comes back.
        String bad = "ID,名前\r\n1,Taro\r\nx,Jiro\r\n3,TooLongName\r\n";
        try {
            manager(FileType.CSV).read(User.class, in(bad));
            fail();
        } catch (CvtVdtException e) {
            assertEquals(1, e.getMessages().length);
            assertEquals(CvtVdtException.MessageType.CONVERSION, e.getMessages()[0].getMessageType());
        }

        Configuration lenient = new Configuration();
        // In lenient mode every row is read and one message array is collected per bad row. Two
        // rows fail: the first by conversion, the second by validation.
        lenient.setConfig(Configuration.LENIENT, "true");
        try {
            FileEntityManagerFactory.getDefaultFactory().createFileEntityManager(FileType.CSV, lenient).read(User.class, in(bad));
            fail();
        } catch (LenientCvtVdtException e) {
            assertEquals(2, e.getMultiMessages().length);
            assertEquals(CvtVdtException.MessageType.CONVERSION, e.getMultiMessages()[0][0].getMessageType());
            assertEquals(CvtVdtException.MessageType.VALIDATION, e.getMultiMessages()[1][0].getMessageType());
        }
    }

    @Test
    public void fixedLengthBinaryAndPlain() throws Exception {
        List<Fixed> fixed = Arrays.asList(new Fixed(42, "Taro"), new Fixed(7, "Hanako"));
        byte[] text = write(FileType.FIXEDLENGTH, Fixed.class, fixed);
        assertEquals("00042Taro  \r\n00007Hanako\r\n", new String(text, StandardCharsets.UTF_8));
        assertEquals(fixed, manager(FileType.FIXEDLENGTH).read(Fixed.class, new ByteArrayInputStream(text)));
        assertEquals("00042Taro  ", FixedlengthConvertUtil.beanToStringForFixedlength(fixed.get(0)));
        assertEquals(fixed.get(1), FixedlengthConvertUtil.stringToBeanForFixedlength("00007Hanako", Fixed.class));
        // A negative number keeps its sign in the first position and zero-pads the rest, so -42
        // becomes "-0042" in 5 characters.
        assertEquals("-0042Taro  ", FixedlengthConvertUtil.beanToStringForFixedlength(new Fixed(-42, "Taro")));

        // "AB" is shorter than its 3-byte field, yet the round trip expects it back as "AB", not
        // padded.
        List<Binary> binary = Arrays.asList(new Binary("AB", 12), new Binary("XYZ", 3456));
        byte[] bytes = write(FileType.BINARYFIXID, Binary.class, binary);
        assertEquals(14, bytes.length);
        assertEquals(binary, manager(FileType.BINARYFIXID).read(Binary.class, new ByteArrayInputStream(bytes)));

        List<String> lines = Arrays.asList("first line", "second");
        // In PLAIN mode each String is one line of text.
        byte[] plain = write(FileType.PLAIN, String.class, lines);
        assertEquals(lines, manager(FileType.PLAIN).read(String.class, new ByteArrayInputStream(plain)));
        try {
            // "12" converts, but "abc" cannot become an Integer, so reading lines as Integer fails
            // with a CONVERSION message.
            manager(FileType.PLAIN).read(Integer.class, in("12\nabc\n"));
            fail();
        } catch (CvtVdtException e) {
            assertEquals(CvtVdtException.MessageType.CONVERSION, e.getMessages()[0].getMessageType());
        }
    }

    @Test
    public void excelWriteReadAndAppendToTemplate() throws Exception {
        // 12345678 checks that a large integer survives the cell round trip unchanged.
        List<Sheeted> rows = Arrays.asList(new Sheeted(1, "Taro"), new Sheeted(12345678, "花子"));
        for (FileType type : Arrays.asList(FileType.XLS, FileType.XLSX)) {
            byte[] book = write(type, Sheeted.class, rows);
            try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(book))) {
                Sheet sheet = wb.getSheet("users");
                assertEquals("名前", sheet.getRow(0).getCell(1).getStringCellValue());
                // Row numbers are zero-based: the header is row 0 and the two beans are rows 1 and
                // 2.
                assertEquals(2, sheet.getLastRowNum());
            }
            assertEquals(type.toString(), rows, manager(type).read(Sheeted.class, new ByteArrayInputStream(book)));

            ByteArrayOutputStream appended = new ByteArrayOutputStream();
            // The fourth argument is an existing workbook used as a template. The output keeps its
            // rows and adds the new bean after them.
            manager(type).write(Sheeted.class, Arrays.asList(new Sheeted(3, "Jiro")), appended, new ByteArrayInputStream(book));
            try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(appended.toByteArray()))) {
                Sheet sheet = wb.getSheet("users");
                assertEquals("Taro", sheet.getRow(1).getCell(1).getStringCellValue());
                // the new rows come after the template's last row
                Row last = sheet.getRow(sheet.getLastRowNum());
                assertTrue(sheet.getLastRowNum() > 2);
                assertEquals("Jiro", last.getCell(1).getStringCellValue());
            }
        }
    }

    @Test
    public void excelWritesThousandsOfCells() throws Exception {
        List<Sheeted> rows = new ArrayList<>();
        for (int i = 0; i < 2500; i++) {
            rows.add(new Sheeted(i, "name" + i));
        }
        // 2500 rows of two columns give 5000 data cells, which must all read back in their
        // original order.
        assertEquals(rows, manager(FileType.XLS).read(Sheeted.class, new ByteArrayInputStream(write(FileType.XLS, Sheeted.class, rows))));
    }

    /**
     * The timeout turns a read that never returns into a test failure rather than a hang.
     */
    @Test(timeout = 20000)
    public void binaryReadsTheWholeStreamAndSkipsFieldsWithoutColumn() throws Exception {
        List<Binary> binary = Arrays.asList(new Binary("AB", 12), new Binary("XYZ", 3456));
        byte[] bytes = write(FileType.BINARYFIXID, Binary.class, binary);
        // available() of a sequence is that of its first part only
        InputStream split = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 7), new ByteArrayInputStream(bytes, 7, 7));
        assertEquals(binary, manager(FileType.BINARYFIXID).read(Binary.class, split));
        // Empty input gives an empty list rather than an error.
        assertEquals(0, manager(FileType.BINARYFIXID).read(Binary.class, in("")).size());
        assertEquals(binary, manager(FileType.BINARYFIXID).read(Noted.class, new ByteArrayInputStream(bytes)));
        // multi-line records, the last one without its newline
        assertEquals(Integer.valueOf(3456), manager(FileType.BINARYFIXID).read(Lines.class, in("AB 0012\r\nXYZ3456")).get(1).getCount());
    }

    @Test
    public void excelTemplateWriterAndCloseFlag() throws Exception {
        List<Sheeted> rows = Arrays.asList(new Sheeted(1, "Taro"));
        for (FileType type : Arrays.asList(FileType.XLS, FileType.XLSX)) {
            ByteArrayOutputStream appended = new ByteArrayOutputStream();
            // A writer opened on a template. After close, the output must still hold the
            // template's "Taro" at row 1.
            FileEntityWriter<Sheeted> writer = manager(type).getFileEntityWriter(Sheeted.class, appended,
                    new ByteArrayInputStream(write(type, Sheeted.class, rows)));
            writer.write(new Sheeted(3, "Jiro"));
            writer.close();
            try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(appended.toByteArray()))) {
                assertEquals(type.toString(), "Taro", wb.getSheet("users").getRow(1).getCell(1).getStringCellValue());
            }
        }

        // closeFlg false leaves the stream open (XLS only: POI's XSSFWorkbook.write closes it itself)
        final boolean[] closed = {false};
        // Overrides close only to record that it was called, so the test can see whether write
        // closed the stream.
        ByteArrayOutputStream open = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        manager(FileType.XLS).write(Sheeted.class, rows, open, false);
        assertFalse(closed[0]);
    }
}

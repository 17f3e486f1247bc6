/*
 * Drives the Word activity under Robolectric, one feature per test, only through its views. Each
 * test writes book.csv and word files into the app's external files folder, launches Word from the
 * package's launch intent, and when a download is involved points word.server at a loopback
 * VocabServer serving a folder. It then clicks, taps and types, and asserts on view texts, list
 * contents, files on disk, dialogs and toasts. The helpers share the fields files, word and
 * server: start must come before serve, because serve writes into word. Background work is awaited
 * by polling the main looper until word.mDialog hides.
 */
package com.velvevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vocabserver.VocabServer;

/** Word as the launcher starts it, each feature through its own views. */
@RunWith(RobolectricTestRunner.class)
public class WordTest {
    /**
     * Per openBook, unit U1 has four rows and three of them are drilled ("Word No.1/3"): cloze,
     * whose last field is 1, is left out. The water row has an empty English field. The U2 row
     * "../up" has path parts in its word, which playAudio relies on.
     */
    static final String DRILL = "\ufeffapple,苹果;苹果树,a round fruit,n.,U1,10\n"
            + "well-known,著名的,known by many people,adj.,U1,0\n"
            + "water,水,,n.,U1,10\n"
            + "cloze,完形,a gap test,n.,U1,1\n"
            + "book,书,pages bound together,n.,U2,10\n"
            + "../up,向上,toward the top,adv.,U2,10\n";
    /**
     * setUp fills this before each test, so the book files written by a test land where Word reads
     * them.
     */
    File files;
    Word word;
    /**
     * Stays null unless serve ran; tearDown stops it with no delay so the next test gets a fresh
     * port.
     */
    HttpServer server;

    @Before
    public void setUp() {
        files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    /**
     * setup() takes the activity through create, start and resume. A second call in the same test
     * replaces word with a new activity that rereads book.csv, which startShowsBookList relies on.
     */
    void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvevex");
        word = Robolectric.buildActivity(Word.class, launcher).setup().get();
    }

    // starts the server stand-in on the folder and points the app at it
    void serve(String folder) throws IOException {
        server = VocabServer.start(new File(folder), 0);
        word.server = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/data/";
    }

    // runs the main looper until the download dialog is gone
    void waitForDownload() throws InterruptedException {
        // The deadline is 10 seconds. The final assert fails the test on timeout instead of
        // letting it hang. This needs word.mDialog to be set already.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Idling runs the callbacks posted to the main looper. The 10 ms sleep gives the
            // background transfer time to move between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (word.mDialog.isShowing() && System.currentTimeMillis() < end);
        assertFalse(word.mDialog.isShowing());
    }

    /**
     * UTF-8 is named explicitly so the BOM and the Chinese text are written the same way whatever
     * the platform default is.
     */
    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    String text(int id) {
        return ((TextView) word.findViewById(id)).getText().toString();
    }

    ListView list(int id) {
        return (ListView) word.findViewById(id);
    }

    /**
     * Idling after the click lets work that the handler posted finish before the caller asserts.
     */
    void click(int id) {
        word.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++)
            items.add(list.getItemAtPosition(i));
        return items;
    }

    /**
     * indexOf compares with equals, so with duplicates the first match wins. Throwing keeps a -1
     * from reaching performItemClick as a position.
     */
    static int position(ListView list, Object item) {
        int i = items(list).indexOf(item);
        if (i < 0)
            throw new AssertionError(item + " not listed");
        return i;
    }

    void tap(ListView list, Object item) {
        int i = position(list, item);
        // Passing a null view fires the list's item-click listener without a child view.
        // FolderLayout.onItemClick reads only the position.
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // writes the drill book, starts Word against the server stand-in and opens the book
    void openDrill() throws Exception {
        // The files are written before start because Word reads the book list when it is created.
        // serve runs after start because it sets word.server.
        write(new File(files, "book.csv"), "Drill;drill.csv\n");
        write(new File(files, "drill.csv"), DRILL);
        start();
        serve("stubs/vocabserver");
        tap(list(R.id.BookList), "Drill");
        waitForDownload();
    }

    // start
    @Test
    public void startShowsBookList() throws IOException {
        start();
        // No book.csv exists yet, so the info line is expected to report an empty shelf.
        assertEquals("No book yet!", text(R.id.info));

        // Of five lines (First, empty, spaces only, no ';', Second), only the two with a
        // "title;file" form are expected to be listed.
        write(new File(files, "book.csv"), "First;first.csv\n\n  \nno separator\nSecond;second.csv\n");
        start();
        ListView books = list(R.id.BookList);
        assertEquals(2, books.getCount());
        assertEquals("First", books.getItemAtPosition(0));
        assertEquals("Second", books.getItemAtPosition(1));
    }

    // download example books 3 and 4, then 3 again
    @Test
    public void downloadExampleBooks() throws Exception {
        start();
        serve("stubs/vocabserver");
        click(R.id.download3);
        waitForDownload();
        click(R.id.download4);
        waitForDownload();
        for (String name : new String[] {"Everyday_Words", "Travel_Words"})
            assertArrayEquals(Files.readAllBytes(new File("stubs/vocabserver/data/wordslist/" + name + ".csv").toPath()),
                    Files.readAllBytes(new File(files, name + ".csv").toPath()));
        // Both downloads are recorded in the order they were made, each as its title mapped to its
        // file.
        String books = "Everyday_Words;Everyday_Words.csv\nTravel_Words;Travel_Words.csv\n";
        assertEquals(books, read(new File(files, "book.csv")));
        assertEquals(2, list(R.id.BookList).getCount());
        assertEquals("Travel_Words", list(R.id.BookList).getItemAtPosition(1));

        // A repeat download opens an alert and leaves book.csv unchanged. No wait follows, because
        // no transfer is expected.
        click(R.id.download3);
        assertEquals("You have downloaded this file, no need again!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(books, read(new File(files, "book.csv")));
    }

    @Test
    public void downloadFailureListsNothing() throws Exception {
        start();
        // An empty folder makes VocabServer answer 404 for every path.
        serve(Files.createTempDirectory("empty").toString());
        click(R.id.download3);
        waitForDownload();
        assertEquals("fail in downloading Everyday_Words.csv", text(R.id.info));
        assertFalse(new File(files, "book.csv").exists());
    }

    // import a word file from storage
    @Test
    public void importWordFile() throws Exception {
        // FolderLayout opens at this folder, so files written here appear among its first entries.
        File storage = Environment.getExternalStorageDirectory();
        write(new File(storage, "mine.csv"), "\ufeffcat,猫,a pet,n.,U1,10\n");
        // The link's target does not exist, so it can't be read. FolderLayout then reports it
        // through OnCannotFileRead and not OnFileClicked.
        Files.createSymbolicLink(new File(storage, "broken.csv").toPath(), new File(storage, "nowhere").toPath());
        start();
        ListView folders = list(R.id.localfolders);
        tap(folders, "broken.csv");
        assertEquals("Can't open the file broken.csv", text(R.id.info));

        tap(folders, "mine.csv");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[mine.csv]", shadowOf(dialog).getTitle());
        // The positive button confirms the import, and idling lets the copy finish. The copy is
        // expected to be byte for byte, BOM included, and to be titled with the name minus ".csv".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\ufeffcat,猫,a pet,n.,U1,10\n", read(new File(files, "mine.csv")));
        assertEquals("mine;mine.csv\n", read(new File(files, "book.csv")));
        assertEquals("mine", list(R.id.BookList).getItemAtPosition(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Copy succeed!"));
    }

    // open a book; a listed book without its file
    @Test
    public void openBook() throws Exception {
        // Gone is listed, but gone.csv is never written.
        write(new File(files, "book.csv"), "Gone;gone.csv\n");
        start();
        tap(list(R.id.BookList), "Gone");
        assertEquals("There is not the file for gone.csv", text(R.id.info));

        openDrill();
        assertEquals("Drill", text(R.id.book));
        Spinner units = (Spinner) word.findViewById(R.id.unitChoice);
        assertEquals(2, units.getCount());
        assertEquals("U1", units.getItemAtPosition(0));
        assertEquals("U2", units.getItemAtPosition(1));
        // apple, well-known (0) and water are drilled; cloze (1) is not
        assertEquals("Word No.1/3", text(R.id.wordNo));
        // The options are sorted before comparing, so only their set matters. They are the Chinese
        // fields of the three drilled words, with apple's two-part field kept whole.
        List<Object> options = items(list(R.id.ChineseList));
        Collections.sort((List) options);
        assertEquals(Arrays.asList("水", "苹果;苹果树", "著名的"), options);
        // Only two English entries are expected, though water is drilled, and apple's meaning must
        // be one of them.
        assertEquals(2, list(R.id.EnglishList).getCount());
        position(list(R.id.EnglishList), "a round fruit");

        // two of three words share a meaning: fewer wrong meanings than option slots
        write(new File(files, "same.csv"), "\ufeffbig,大,,adj.,U1,10\nlarge,大,,adj.,U1,10\nsmall,小,,adj.,U1,10\n");
        // book.csv is rewritten before going home, so the list shows only Same.
        write(new File(files, "book.csv"), "Same;same.csv\n");
        click(R.id.home);
        tap(list(R.id.BookList), "Same");
        waitForDownload();
        assertEquals("Word No.1/3", text(R.id.wordNo));
        options = items(list(R.id.ChineseList));
        Collections.sort((List) options);
        // big and large share 大, so only two distinct options are expected for the three words.
        assertEquals(Arrays.asList("大", "小"), options);
    }

    // choose a unit
    @Test
    public void chooseUnit() throws Exception {
        openDrill();
        // Moving off word 1 first shows that picking U2 starts again at word 1, of book and ../up.
        click(R.id.next);
        ((Spinner) word.findViewById(R.id.unitChoice)).setSelection(1);
        waitForDownload();
        assertEquals("Word No.1/2", text(R.id.wordNo));
        position(list(R.id.ChineseList), "书");
    }

    // Chinese and English meaning quizzes
    @Test
    public void meaningQuizzes() throws Exception {
        openDrill();
        tap(list(R.id.ChineseList), "苹果;苹果树");
        assertEquals("This Chinese meaning is Correct!", text(R.id.ChineseMeaning));
        tap(list(R.id.ChineseList), "水");
        assertEquals("This Chinese meaning is False!", text(R.id.ChineseMeaning));
        tap(list(R.id.EnglishList), "a round fruit");
        assertEquals("This English meaning is Correct!", text(R.id.EnglishMeaning));
        tap(list(R.id.EnglishList), "known by many people");
        assertEquals("This English meaning is False!", text(R.id.EnglishMeaning));

        // Going back from word 1 wraps to water, whose English field is empty.
        click(R.id.previous);
        assertEquals("No English meaning to be selected.", text(R.id.EnglishMeaning));
        assertEquals(0, list(R.id.EnglishList).getCount());
    }

    // spelling check
    @Test
    public void spellingCheck() throws Exception {
        openDrill();
        // next moves to well-known. The test expects "well known" to be judged correct and the
        // hyphenated form false.
        click(R.id.next);
        ((TextView) word.findViewById(R.id.spelling)).setText("well known");
        click(R.id.check);
        assertEquals("Correct!", text(R.id.ChineseMeaning));
        ((TextView) word.findViewById(R.id.spelling)).setText("well-known");
        click(R.id.check);
        assertEquals("False!", text(R.id.ChineseMeaning));
    }

    // previous and next wrap around and clear the spelling
    @Test
    public void previousAndNextWrap() throws Exception {
        openDrill();
        ((TextView) word.findViewById(R.id.spelling)).setText("apple");
        // Going back from word 1 lands on word 3 and empties the spelling field.
        click(R.id.previous);
        assertEquals("Word No.3/3", text(R.id.wordNo));
        assertEquals("", text(R.id.spelling));
        tap(list(R.id.ChineseList), "水");
        assertEquals("This Chinese meaning is Correct!", text(R.id.ChineseMeaning));
        click(R.id.next);
        assertEquals("Word No.1/3", text(R.id.wordNo));
    }

    // play audio: missing (downloaded), present (played), a name outside mp3/
    @Test
    public void playAudio() throws Exception {
        openDrill();
        // No audio was written beforehand, so this file can only come from openDrill's wait, and
        // its bytes must match the served file.
        File apple = new File(files, "mp3/apple.mp3");
        assertArrayEquals(Files.readAllBytes(new File("stubs/vocabserver/data/sound/apple.mp3").toPath()),
                Files.readAllBytes(apple.toPath()));

        // Giving the data source a 1000 ms duration lets the shadow player prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(apple.toString()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(R.id.playAudio);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(word.mp).getState());

        // a bad file is fetched again; a call in a wrong state fails, as stop() on an unprepared
        // player throws on a device
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            }
        });
        // Setting this data source now throws. A message is expected and a new download is
        // awaited.
        ShadowMediaPlayer.addException(DataSource.toDataSource(apple.toString()), new IOException("bad"));
        click(R.id.playAudio);
        assertEquals("apple is bad audio file, download again", text(R.id.ChineseMeaning));
        waitForDownload();

        ((Spinner) word.findViewById(R.id.unitChoice)).setSelection(1);
        waitForDownload();
        // After switching to U2, next moves from book to ../up, and the name is expected to be
        // refused.
        click(R.id.next);
        assertEquals("../up is not a valid audio name", text(R.id.ChineseMeaning));
    }

    // home
    @Test
    public void homeShowsBookList() throws Exception {
        openDrill();
        click(R.id.home);
        // Returning home rebuilds the book list from book.csv, with Drill first.
        assertEquals("Drill", list(R.id.BookList).getItemAtPosition(0));
    }
}

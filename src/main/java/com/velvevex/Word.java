/*
 * Activity that keeps a list of vocabulary books in book.csv, adds books by copying a picked local
 * file or downloading an example list, and drills one book's words unit by unit. select_vocabulary
 * resets state through initialize, shows the book picker and reads book.csv into the parallel
 * lists book_names and file_names. Tapping a book sets book_no and calls drill, which passes each
 * line of the words file to the Word_Phrase constructor together with the unit maps, then builds
 * the drill screen and, through create_choice_file, randomized meaning options per unit.
 * change_list_view, playAudio and the answer listeners all read the per-word lists at the shared
 * index, so those lists must be rebuilt for the current unit before index is used. Missing audio
 * is fetched asynchronously from server into the mp3 folder under the app's external files
 * directory.
 */
package com.velvevex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class Word extends AppCompatActivity implements  View.OnClickListener,
        AdapterView.OnItemClickListener,IFolderItemListener{
    /**
     * Upper bound on the options shown per question, the right answer included; create_choice_file
     * lowers it when a unit has too few distinct candidates.
     */
    final int CHOICENUMBER = 4;
    /**
     * Each line of this file is "book name;file name", and both parts are read back by
     * select_vocabulary.
     */
    final String VOCABULARY_BOOK_LIST="book.csv";
    /**
     * Replaced with a fresh player on every playAudio call.
     */
    MediaPlayer mp = new MediaPlayer();

    //variables needed for vocabulary list
    //用于保存单词书籍名称和书籍路径
    ArrayList<String> book_names = new ArrayList<>();
    /**
     * Filled together from book.csv, so the same index (book_no) names a book in book_names and
     * its file in file_names.
     */
    ArrayList<String> file_names = new ArrayList<String>();
    File book_file; //for vocabulary book list
    int book_no; // the book no. to be studied
    ListView bookListView;
    ArrayAdapter bookNameAdapter; // used to show book name
    String wordsFileName; // the words file of the selected book
    /**
     * Reused as the destination of each copy and download, so after an audio download it points at
     * an mp3 rather than the book's words file.
     */
    File wordsFile; //the words file, including folder
    ProgressDialog mDialog;
    /**
     * Holds this activity for use inside anonymous listeners, where `this` is the listener.
     */
    Word parent;
    //for load_words_file

    File src_file;
    TextView infoText;
    Button playAudioButton;

    /**
     * Position of the current word in the current unit's lists; the previous and next buttons wrap
     * it within 0..wordsNumber-1.
     */
    int index=0;

    /**
     * Normalized spelling per word of the current unit; it is both the expected answer and the
     * audio file name.
     */
    ArrayList<String> wordsList = new ArrayList<>();
    /**
     * Chinese options per word, aligned index by index with wordsList.
     */
    ArrayList<String[]> MeaningList = new ArrayList<>();
    Button previous;
    Button next;

    /**
     * English options per word; an entry is null when that word has no English meaning, which
     * keeps the indices aligned.
     */
    ArrayList<String[]> EnglishList = new ArrayList<>();
    /**
     * Pairs of {Chinese position, English position}, with -1 where unset; create_choice_file
     * appends to it and only initialize empties it.
     */
    ArrayList<int[]> correctMeaning = new ArrayList<>();
    /**
     * Unit keys shown in the spinner; the spinner adapter wraps this same list, so it is filled in
     * place and then notified.
     */
    ArrayList<String> unitName = new ArrayList<>();
    String selectedUnit; // 当前选中的unit的信息
    ArrayList<Word_Phrase> wps;
    Spinner unitChoice;
    ArrayAdapter unitNameAdapter;
    ListView ChineseListView;
    ListView EnglishListView;
    ArrayAdapter ChineseArrayAdapter;
    ArrayAdapter EnglishArrayAdapter;
    EditText spelling;

    TextView EnglishMeaning;
    TextView wordCount;
    /**
     * Size of the current unit, used for the counter text and for wrap-around.
     */
    int wordsNumber;
    // key: unit,  value: data
    HashMap<String, ArrayList> unit_choice_vocabulary = new HashMap<String, ArrayList>();
    HashMap<String, ArrayList> unit_cloze_vocabulary = new HashMap<String, ArrayList>();
    //example vocabulary for downloading
    String example_voc3;
    String example_voc4;
    /**
     * Paths such as "sound/" and "wordslist/" are appended directly, so any separator must come
     * from this resource value.
     */
    String server; // the word-list and audio server

    //初始化数据
    void initialize() {
        // Replaces every list and map with a new one so a newly opened book starts from empty unit
        // maps; otherwise drill would parse into maps still holding the previous book's units.
        index = 0;
        wordsList = new ArrayList<>();
        MeaningList = new ArrayList<>();
        EnglishList = new ArrayList<>();
        correctMeaning = new ArrayList<>();
        unitName = new ArrayList<>();
        unit_choice_vocabulary = new HashMap<String, ArrayList>();
        unit_cloze_vocabulary = new HashMap<String, ArrayList>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        parent = this;
        example_voc3 = getResources().getString(R.string.example3);
        example_voc4 = getResources().getString(R.string.example4);
        server = getResources().getString(R.string.server);
        // One dialog is reused for every download and is dismissed by each download callback.
        mDialog = new ProgressDialog(Word.this);
        mDialog.setCancelable(true);

        // Starts on the book picker; the drill layout is set only once a book is tapped.
        select_vocabulary();

    }

    // append words to book list
    void append_new_vocabulary(String line){
        //we add new book to the "book.csv"
        try{
            // Append mode keeps earlier books, and newLine keeps one entry per line, which
            // select_vocabulary splits at the first ';'.
            BufferedWriter fileOutput = new BufferedWriter(
                    new FileWriter(book_file, true)); // the true will append the new data
            fileOutput.write(line);//appends the string to the file
            fileOutput.newLine();
            fileOutput.flush();
            fileOutput.close();
            // Tells the media scanner about the updated list file, passing no MIME types and no
            // completion callback.
            MediaScannerConnection.scanFile ( parent , new String [  ] { book_file.toString (  ) } ,
                    null , null ) ;
        }catch (IOException e)
        {
            // On failure the entry is only logged and not added; callers go on to reload the
            // picker regardless.
            e.printStackTrace();
        }
    }

    //抽背
    void drill(){
        try{
            // book_no comes from the tapped row, and file_names is parallel to the book names
            // shown there.
            wordsFileName = file_names.get(book_no);
            wordsFile = new File(getExternalFilesDir(null), wordsFileName);
            // 单词文件必须存在
            if (wordsFile.exists()) {
                ///////////////////
                //mp3 directory
                File audioDir = new File(getExternalFilesDir(null), "mp3");
                // Makes sure the mp3 folder exists, since playAudio and downloadFile resolve every
                // audio path under it.
                if (!audioDir.exists()||!audioDir.isDirectory())
                    audioDir.mkdir();  // create the directory
                //////////////////
                BufferedReader fileIn = new BufferedReader(new FileReader(wordsFile));
                int count = 0;
                while (true) {
                    String line = fileIn.readLine();
                    if (line == null)
                        break;
                    // The line is trimmed before the first-line cut, so an empty first line makes
                    // substring(1) throw; the catch below then reports the failure.
                    line = line.trim();
                    // drop the first character of the first line
                    if (count == 0)
                        line = line.substring(1);
                    count++;
                    // the constructor stores the word into the unit maps
                    new Word_Phrase(line, unit_choice_vocabulary, unit_cloze_vocabulary);
                }
                fileIn.close();
                //load the module
                setContentView(R.layout.main);
                TextView book = (TextView)findViewById(R.id.book);
                book.setText(   book_names.get(book_no));
                // Home goes back to the picker, which runs initialize and so discards all drill
                // state.
                Button home = (Button) findViewById(R.id.home);
                home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select_vocabulary();
                    }
                });

                // Unit list for users to select
                unitChoice = (Spinner) findViewById(R.id.unitChoice);
                //找到XML中id为unitChoice的list view
                unitNameAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, unitName);
                //设置ListView Adapter
                unitNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // unitName is still empty at this point; it is filled and the adapter notified
                // further down.
                unitChoice.setAdapter(unitNameAdapter);
                //unitChoice VIEW 选择监听响应
                unitChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A newly chosen unit restarts at its first word; create_choice_file must
                        // run before change_list_view and playAudio because both index lists
                        // rebuilt for this unit.
                        index = 0;
                        selectedUnit = parent.getItemAtPosition(position).toString();
                        wps = unit_choice_vocabulary.get(selectedUnit);
                        wordsNumber = wps.size();
                        wordCount.setText("Word No." + (index + 1) + "/" + wordsNumber);
                        create_choice_file(selectedUnit);
                        change_list_view(index);
                        playAudio (index );
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Falls back to the first spinner entry and rebuilds its lists, but unlike
                        // a selection it plays no audio.
                        index = 0;
                        selectedUnit = parent.getItemAtPosition(0).toString();

                        wordsNumber = unit_choice_vocabulary.get(selectedUnit).size();
                        wordCount.setText("Word No." + (index + 1) + "/" + wordsNumber);
                        create_choice_file(selectedUnit);
                        change_list_view(index);
                    }
                });
                // word count = 当前的单词数/总单词数
                wordCount = (TextView) findViewById(R.id.wordNo);
                // 给出正确还是错误的信息
                infoText= (TextView) findViewById(R.id.ChineseMeaning);
                //your meaning
                EnglishMeaning =(TextView)findViewById(R.id.EnglishMeaning);
                //spell对应 用户填写的 spelling
                spelling =(EditText)findViewById(R.id.spelling);

                // play audio
                Button play = (Button) findViewById(R.id.playAudio);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replays the current word's audio, downloading it first if it is missing.
                        playAudio (index );
                    }
                });
                //check the correctness of spelling
                Button check = (Button) findViewById(R.id.check);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comparison is exact and case-sensitive against the normalized
                        // spelling, so for "well-known" the user must type "well known", since
                        // hyphens become spaces.
                        String answer = spelling.getText().toString()    .trim();
                        if ( answer .equals( wordsList.get( index ) )){
                            infoText.setText("Correct!");
                        }else{
                            infoText.setText("False!");
                        }
                    }
                });



                //Push previous button
                previous = (Button) findViewById(R.id.previous);
                previous.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wraps below zero to the last word: with 10 words, 0 becomes 9 and the
                        // counter reads "Word No.10/10".
                        index --;
                        if (index < 0)
                            index = wordsNumber - 1;
                        wordCount.setText("Word No." + (index + 1) + "/" + wordsNumber);
                        // Clears the previous attempt before showing the next word.
                        spelling.setText("");
                        change_list_view(index);
                        playAudio (index );
                    }
                });
                //Push next button
                next = (Button) findViewById(R.id.next);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wraps past the end to the first word: with 10 words, index 9 becomes 0
                        // and the counter reads "Word No.1/10".
                        index++;
                        if (index == wordsNumber)
                            index = 0;
                        wordCount.setText("Word No." + (index + 1) + "/" + wordsNumber);
                        spelling.setText("");
                        change_list_view(index);
                        playAudio (index );
                    }
                });

                // list views for the meaning choices
                ChineseListView = (ListView) findViewById(R.id.ChineseList);
                EnglishListView = (ListView) findViewById(R.id.EnglishList);
                ChineseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //通过点击监听来获取设置在ListView中点击的项
                        String itemValue = (String) ChineseListView.getItemAtPosition(position);
                        String resp="This Chinese meaning is False!";
                        // Checks by comparing text with the word's meaning rather than by
                        // position, so it relies on wps being the same unit's list that
                        // MeaningList was built from.
                        if (itemValue.equals(wps.get(index).Chinese_meaning)) {
                            resp="This Chinese meaning is Correct!";
                        }
                        infoText.setText(resp);
                    }
                });
                EnglishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //通过点击监听来获取设置在ListView中点击的项
                        String itemValue = (String)EnglishListView.getItemAtPosition(position);
                        String resp="This English meaning is False!";
                        // Same text check for English; the verdict goes to the English prompt
                        // view, not infoText.
                        if (itemValue.equals(wps.get(index).English_meaning)) {
                            resp="This English meaning is Correct!";
                        }
                        EnglishMeaning.setText(resp);
                    }
                });
                //更新 unitChoice Listview

                Set<String> set = unit_choice_vocabulary.keySet();
                // HashMap key order is arbitrary, which is why unitName is sorted below.
                Log.e("Units count",""+set.size());
                for (String value : set) {
                    // 在 list view上列出所有单元
                    unitName.add(value);
                    Log.e("Unit searching result",value);
                    // Each call replaces MeaningList, EnglishList and wordsList, so after the loop
                    // they hold whichever unit came last in the set's order, while correctMeaning
                    // keeps growing.
                    create_choice_file(value);
                }
                Log.e("Units size",""+ unitName.size());
                // sort the unit names
                Collections.sort(unitName);
                unitNameAdapter.notifyDataSetChanged();
                //load the first unit
                selectedUnit = unitName.get(0);
                wps = unit_choice_vocabulary.get(selectedUnit);
                index = 0;
                change_list_view(index);

            } else {
                // The drill layout has not been set on this path, so infoText is still the
                // picker's info view.
                infoText.setText("There is not the file for " + wordsFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Drill",e.getMessage()+e.toString());
            // getMessage() may be null, and concatenation then prints "null".
            infoText.setText("Fail to open " + wordsFileName + ": " + e);
        }
    }
    // 根据 选中的 unit 来创建 word_phrase 的 MeaningList 和 EnglishList
    public void create_choice_file(String selectedUnit){
        // Also sets the shared wps field, which the answer listeners read at the current index.
        wps = unit_choice_vocabulary.get(selectedUnit);
        MeaningList = new ArrayList<String[]>();
        EnglishList = new ArrayList<String[]>();
        wordsList = new ArrayList<String>();

        //go through all words in the selectedUnit
        for (Word_Phrase wp : wps) {
            // Slot 0 is the Chinese answer's position and slot 1 the English one; -1 remains where
            // no English options are made.
            int[] correct = {-1, -1};
            // Hyphens and ellipses become spaces: "check-in" becomes "check in", and "a…b" becomes
            // "a b".
            String wp_English =  wp.English_spelling.replace("-", " "). trim()
                    .replace("…", " ").trim();

            //the wordslist is the words to be checked
            wordsList.add( wp_English. trim() );

            //get wrong 4 options
            ArrayList<String> wrong_answers = new ArrayList<String>();
            //the temp list of candidate words for wrong answers
            ArrayList<Word_Phrase> wp_temp = new ArrayList<Word_Phrase>();
            // The candidates are every other word in the unit; remove(wp) drops the first element
            // equal to wp.
            wp_temp.addAll(wps);
            //remove current one which stored in wp
            wp_temp.remove(wp);

            //get wrong answers
            int items = CHOICENUMBER;
            // For a 3-word unit, 2 candidates remain, so items becomes 3; for a one-word unit it
            // becomes 1.
            if (items > wp_temp.size())
                items = wp_temp.size() + 1;
            // Each pass removes one candidate, so the loop ends after at most one draw per
            // candidate; a candidate is skipped when is_semantic_equal holds or its Chinese text
            // is already collected.
            while (wp_temp.size() > 0 && wrong_answers.size() < items) {
                // 随机选1个单词，如果语义不同且尚未加入，加入答案
                int random = random_int(0, wp_temp.size());
                Word_Phrase wp_random1 = wp_temp.get(random);
                if (!wp.is_semantic_equal(wp_random1) &&
                        wrong_answers.contains(wp_random1.Chinese_meaning) == false)
                    wrong_answers.add(wp_random1.Chinese_meaning);
                wp_temp.remove(wp_random1);
            }

            //real_answers
            if (items > wrong_answers.size())
                items = wrong_answers.size() + 1;
            // The right answer's position is drawn uniformly from [0, items), and the other slots
            // are filled around it.
            int right_pos = random_int( 0, items );
            correct[0] = right_pos;
            String[] choices = new String[items];
            for (int i = 0; i < items; i++)
                if (i == right_pos)
                    choices[i] = wp.Chinese_meaning;
                else {
                    // Each wrong answer used is removed so none repeats, and the bound on items
                    // guarantees enough remain.
                    int j = random_int(0, wrong_answers.size());
                    choices[i] = wrong_answers.get(j);
                    wrong_answers.remove(j);
                }
            MeaningList.add(choices);
            //for EnglishList
            //if English_meaning.length ==0, don't prepare English answers
            if( wp.English_meaning.length() ==0){
                EnglishList.add(null);
            }else {
                //get wrong options
                ArrayList<String> wrong_answers1 = new ArrayList<String>();
                ArrayList<Word_Phrase> wp_temp1 = new ArrayList<Word_Phrase>();
                wp_temp1.addAll(wps);
                wp_temp1.remove(wp);
                // items carries over from the Chinese step, so there are never more English
                // options than Chinese ones for the same word.
                while (wp_temp1.size() > 0 && wrong_answers1.size() < items) {
                    // 随机选1个单词，如果意义不同且尚未加入，加入答案
                    int random = random_int(0, wp_temp1.size());
                    Word_Phrase wp_random1 = wp_temp1.get(random);
                    // Candidates need a non-empty English meaning, a different one ignoring case,
                    // and text not already collected.
                    if (wp_random1.English_meaning.length() >0
                            && !wp.English_meaning.equalsIgnoreCase (wp_random1.English_meaning)
                            && wrong_answers1.contains(wp_random1.English_meaning) == false)
                        wrong_answers1.add(wp_random1.English_meaning);
                    wp_temp1.remove(wp_random1);
                }

                //get right answer
                if (items > wrong_answers1.size())
                    items = wrong_answers1.size() + 1;
                right_pos = random_int(0, items);
                correct[1] = right_pos;
                choices = new String[items];
                for (int i = 0; i < items; i++)
                    if (i == right_pos)
                        choices[i] = wp.English_meaning;
                    else {
                        int j = random_int(0, wrong_answers1.size());
                        choices[i] = wrong_answers1.get(j);
                        wrong_answers1.remove(j);
                    }
                EnglishList.add(choices);
            }
            //the correct answers of choice
            correctMeaning.add(correct);
        }
    }

    // change the item in list view when index changes
    public void change_list_view(int index){
        infoText.setText("Select the Chinese meaning");
        // Builds a new adapter over this word's option array; an index outside MeaningList throws
        // here.
        ChineseArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, MeaningList.get(index));
        ChineseListView.setAdapter(ChineseArrayAdapter);
        ChineseArrayAdapter.notifyDataSetChanged();


        //if only Chinese, don't show English or choose English
        if(EnglishList.size()==0 || EnglishList.get(index)==null || EnglishList.get(index).length==0){
            EnglishMeaning.setText("No English meaning to be selected.");
            EnglishArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ArrayList());
        }else{
            EnglishMeaning.setText("Please select English meaning.");
            EnglishArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, EnglishList.get(index));
        }

        EnglishListView.setAdapter(EnglishArrayAdapter);
        EnglishArrayAdapter.notifyDataSetChanged();

    }

    //get random int between start (inclusive) and end (exclusive)
    public int random_int(int start, int end) {
        // Empty and one-wide ranges return start directly: random_int(0,0) and random_int(0,1)
        // both give 0.
        if (end == start || start+1 == end)
            return start;
        // Math.random() is in [0,1), so random_int(0,4) yields 0 to 3 and never 4.
        return start + (int)(Math.random() * (end - start));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows the row id and the option text at that position for the current word.
        infoText.setText(id + ": " + MeaningList.get(index)[position]);
    }

    @Override
    public void onClick(View v) {

    }

    void playAudio (int index  ){
        // The normalized spelling doubles as the audio name, so "check in" plays "mp3/check
        // in.mp3".
        String file_name = wordsList.get(index);
        ///////////////////
        //mp3 file
        File audioFile = new File(getExternalFilesDir(null), "mp3/"+file_name+".mp3");
        // A spelling such as "../x" resolves outside the mp3 folder and is rejected here before
        // anything is played or downloaded.
        if (!isInAudioFolder(audioFile)) {
            infoText.setText(file_name+" is not a valid audio name");
            return;
        }
        // A new player each time; the old one is released first, which stops its playback.
        mp.release();
        mp = new MediaPlayer();
        if(audioFile.exists()){
            try{
                mp.setDataSource(audioFile.toString());
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releases the finished player; this parameter shadows the field, which
                        // still refers to the same player.
                        mp.release();

                    }
                });
                // prepare() is synchronous and runs on the calling UI thread.
                mp.prepare();
                mp.start();
            }catch(Exception e1){
                // Any failure in loading or starting the file discards the player and downloads
                // the audio again, overwriting the file.
                infoText.setText(file_name+" is bad audio file, download again");
                mp.reset();
                mp.release();
                downloadFile(file_name);
            }
        }else{
            //audio does not exist
            infoText.setText(file_name+" not exist! downloading now");
            // The download does not start playback; the user presses play again once the dialog
            // closes.
            downloadFile (file_name );
        }
    }

    void downloadFile (String file_name ){
        try {
            //ASYNC Download file
            File target = new File(getExternalFilesDir(null), "mp3/"+file_name+".mp3");
            // The same folder check is repeated for callers other than playAudio.
            if (!isInAudioFolder(target)) {
                infoText.setText("Download failure:" + file_name + " is not a valid audio name");
                return;
            }
            // The response handler writes the body into this file.
            wordsFile = target;

            AsyncHttpClient httpClient = new AsyncHttpClient();
            String fileUrl = server + "sound/" + file_name + ".mp3";
            mDialog.setMessage(file_name + " is being downloaded, please wait......");
            // Both callbacks dismiss the dialog, so it stays up until the request ends either way.
            mDialog.show();
            // The request is asynchronous; this method returns before any bytes arrive.
            httpClient.get(fileUrl, new FileAsyncHttpResponseHandler (wordsFile) {
                @Override
                public void onFailure(final int statusCode, final Header[] headers,
                                      final Throwable throwable, final File file) {
                    mDialog.dismiss();
                }
                @Override
                public void onSuccess(final int statusCode, final Header[] headers,
                                      final File response) {
                    mDialog.dismiss();
                }
            });
        } catch(Exception e){
            infoText.setText("Download failure:"+e.getMessage());
        }
    }




    private boolean isInAudioFolder(File file) {
        try {
            // The trailing separator stops a sibling such as "mp3x" from matching the "mp3"
            // prefix, and the canonical paths resolve ".." before comparing.
            String base = new File(getExternalFilesDir(null), "mp3").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }

    @Override
    public void OnCannotFileRead(File file) {
        // Reports the unreadable file in the current info view.
        infoText.setText("Can't open the file "+file.getName());
    }

    @Override
    public void OnFileClicked(File file) {
        // Stored in a field that the dialog's OK handler reads later, so that handler copies
        // whichever file was clicked last.
        src_file = file;
        final String file_name = src_file.getName();
        // The copy happens only when the user confirms with OK.
        new AlertDialog.Builder(this).setTitle("[" + file_name + "]").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 点击“确定”后的操作
                infoText.setText("which:" + which);
                try {
                    FileChannel src = new FileInputStream(src_file).getChannel();
                    // The copy keeps the source's name under the external files directory and
                    // overwrites any file already there.
                    wordsFile = new File( parent.getExternalFilesDir(null), file_name);
                    FileChannel dest = new FileOutputStream(wordsFile).getChannel();
                    // The channels are closed on success; src after the toast reads its size.
                    dest.transferFrom(src, 0, src.size());
                    dest.close();
                    //记录书籍名称为文件名
                    int last_dot = file_name.lastIndexOf('.');
                    if (last_dot < 0) // no extension: the whole name
                        last_dot = file_name.length();
                    // append new book
                    append_new_vocabulary(file_name.substring(0, last_dot) + ";" + file_name);

                    //the last step, load this new vocabulary
                    select_vocabulary();

                    Toast.makeText(getApplicationContext(), wordsFile.getName() + " Copy succeed!" + src.size(), Toast.LENGTH_LONG).show();
                    src.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure before append_new_vocabulary leaves book.csv unchanged.
                    Toast.makeText(getApplicationContext(), "Copy fail!" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }).show();

    }
    void select_vocabulary(){
        // Must come first so a later drill starts from empty unit maps and lists.
        initialize();
        // From here infoText points at the picker layout's info view.
        setContentView(R.layout.load_words_file);
        infoText = (TextView) findViewById(R.id.info);
        ((FolderLayout) findViewById(R.id.localfolders)).setIFolderItemListener(this);
        //from network download vocabulary
        Button download3 = (Button) findViewById(R.id.download3);
        download3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against book_names as last read from book.csv, so a book is detected by
                // its display name.
                if (book_names.contains(example_voc3)) {
                    new AlertDialog.Builder(parent).setTitle("You have downloaded this file, no need again!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    String fileUrl = server + "wordslist/" + example_voc3 + ".csv";
                    // Saved as "<name>.csv", which matches the file part of the entry appended on
                    // success.
                    wordsFile = new File(parent.getExternalFilesDir(null), example_voc3 + ".csv");
                    mDialog.setMessage(example_voc3 + " is being downloaded...");
                    mDialog.show();
                    infoText.setText(example_voc3 + " is being downloaded...");
                    // This text immediately replaces the previous line's, before the request
                    // starts, and the callbacks replace it again later.
                    infoText.setText("Success downloaded");
                    httpClient.get(fileUrl, new FileAsyncHttpResponseHandler(wordsFile) {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailure(final int statusCode, final Header[] headers,
                                              final Throwable throwable, final File file) {
                            mDialog.dismiss();
                            infoText.setText("fail in downloading " + example_voc3 + ".csv");
                        }

                        @Override
                        public void onSuccess(final int statusCode, final Header[] headers,
                                              final File response) {
                            mDialog.dismiss();
                            infoText.setText("Success downloaded " + example_voc3 + ".csv");
                            // Records the book as "name;name.csv" and rebuilds the picker so it
                            // appears at once.
                            append_new_vocabulary(example_voc3 + ";" + example_voc3 + ".csv");
                            select_vocabulary();
                        }
                    });
                }
            }
        });

        //from network download vocabulary
        Button download4 = (Button) findViewById(R.id.download4);
        download4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as download3, for the second example list.
                if (book_names.contains(example_voc4)) {
                    new AlertDialog.Builder(parent).setTitle("You have downloaded this file, no need again!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    String fileUrl = server + "wordslist/" + example_voc4 + ".csv";
                    wordsFile = new File(parent.getExternalFilesDir(null), example_voc4 + ".csv");
                    mDialog.setMessage(example_voc4 + " is being downloaded...");
                    mDialog.show();
                    infoText.setText(example_voc4 + " is being downloaded...");
                    infoText.setText("Success downloaded");
                    httpClient.get(fileUrl, new FileAsyncHttpResponseHandler(wordsFile) {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailure(final int statusCode, final Header[] headers,
                                              final Throwable throwable, final File file) {
                            mDialog.dismiss();
                            infoText.setText("fail in downloading " + example_voc4 + ".csv");
                        }

                        @Override
                        public void onSuccess(final int statusCode, final Header[] headers,
                                              final File response) {
                            mDialog.dismiss();
                            infoText.setText("Success downloaded " + example_voc4 + ".csv");
                            // Records the second example book and rebuilds the picker.
                            append_new_vocabulary(example_voc4 + ";" + example_voc4 + ".csv");
                            select_vocabulary();
                        }
                    });
                }
            }
        });



        //Make a list view for choosing books
        book_file = new File(getExternalFilesDir(null), VOCABULARY_BOOK_LIST);
        // Without the file, book_names and file_names keep their previous contents, since
        // initialize does not reset them.
        if (book_file.exists()) {
            try {
                BufferedReader fileIn = new BufferedReader(new FileReader(book_file));
                // Rebuilt from scratch on every load, so entries are never duplicated in memory.
                book_names = new ArrayList<String>();
                file_names = new ArrayList<String>();
                //assume each line book file is: book name;file name
                while (true) {
                    String line = fileIn.readLine();
                    if (line == null)
                        break;
                    line = line.trim();
                    //sometimes there is a blank line
                    if (line.trim().length() > 0) {
                        String[] item = new String[2];
                        // Splits at the first ';': "Unit A;a.csv" gives name "Unit A" and file
                        // "a.csv"; lines without ';' are skipped, and the file part may itself
                        // contain ';'.
                        int semicolon = line.indexOf(";");
                        // there are two items in one line of book.csv
                        if (semicolon > -1) {
                            item[0] = line.substring(0, semicolon);
                            item[1] = line.substring(semicolon + 1);
                            book_names.add(item[0]);
                            file_names.add(item[1]);
                        }
                    }
                }
                fileIn.close();

                //安装bookListView和数据绑定
                bookListView = (ListView) findViewById(R.id.BookList);
                //找到XML中id为BookList的list view
                bookNameAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, book_names);
                //设置ListView Adapter
                bookListView.setAdapter(bookNameAdapter);
                //更新data source
                bookNameAdapter.notifyDataSetChanged();

                //binding bookListView response
                bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position indexes both parallel lists inside drill.
                        book_no = position;
                        drill();
                    }
                });
            } catch (Exception e) {
                // Reading or layout errors are shown in the picker's info view.
                infoText.setText("Error:" + e.getMessage());
            }
        } else {
            infoText.setText("No book yet!");
        }
    }


}

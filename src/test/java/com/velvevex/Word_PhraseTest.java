/*
 * Unit tests for Word_Phrase, each built from one CSV row along with the maps choice and cloze.
 * They check how a row's ';'-separated Chinese meanings expand into all_meanings, and that
 * is_semantic_equal compares the sets of meanings.
 */
package com.velvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class Word_PhraseTest {
    /**
     * JUnit makes a new instance for each test, so these maps start empty in each one and are
     * shared by every phrase built within it.
     */
    HashMap<String, ArrayList> choice = new HashMap<String, ArrayList>();
    HashMap<String, ArrayList> cloze = new HashMap<String, ArrayList>();

    @Test
    public void threeMeaningsGetReorders() {
        Word_Phrase run = new Word_Phrase("run,跑;奔跑;运行,to move,v.,U1,10", choice, cloze);
        // 3 single meanings, the full one, 6 pairs and 5 three-part reorders
        assertEquals(15, run.all_meanings.size());
        // The full meaning in reverse order counts as one of the three-part reorders.
        assertTrue(run.all_meanings.contains("运行;奔跑;跑"));
        assertTrue(run.all_meanings.contains("奔跑;跑"));
    }

    @Test
    public void semanticEqualityComparesMeaningSets() {
        Word_Phrase run = new Word_Phrase("run,跑;奔跑;运行,to move,v.,U1,10", choice, cloze);
        assertTrue(run.is_semantic_equal(new Word_Phrase("go,运行;跑;奔跑,to go,v.,U1,10", choice, cloze)));
        // A phrase holding only two of the three meanings is expected not to be equal.
        assertFalse(run.is_semantic_equal(new Word_Phrase("dash,跑;奔跑,to dash,v.,U1,10", choice, cloze)));
    }
}

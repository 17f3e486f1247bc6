/*
 * Parses one comma-separated vocabulary line into a word or phrase record, splitting its Chinese
 * meanings, English meanings and parts of speech into lists. The constructor registers the new
 * record in shared per-unit choice and cloze maps according to its flag field. It also precomputes
 * the single meanings, the full meaning and reorderings of two or three meanings, so a typed
 * answer can match in any order. is_semantic_equal compares meaning sets, and is_member checks
 * spelling membership in a unit list.
 */
package com.velvevex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class Word_Phrase {
    String English_spelling;
    String Chinese_meaning;
    String English_meaning;
    String pos;
    String unit;
    /**
     * Stays empty when the line has exactly six fields.
     */
    String example = "";
    String bold = "";
    ArrayList<String> Chinese_meaning_list = new ArrayList<String>();
    ArrayList<String> English_meaning_list = new ArrayList<String>();
    /**
     * These counts include empty segments left by split, unlike the lists; "a;;b" counts 3 here
     * but keeps 2 list entries.
     */
    int Chinese_meaning_number = 0;
    int English_meaning_number = 0;
    ArrayList<String> pos_list = new ArrayList<String>();
    ArrayList<String> all_meanings = new ArrayList<String>();

    public Word_Phrase(String line, HashMap<String, ArrayList> unit_choice_vocabulary, HashMap<String, ArrayList> unit_cloze_vocabulary) {
        String[] elements;
        String[] temp;
        String two_segment;
        String three_segment;
        int i;
        // Fields are spelling, Chinese meaning, English meaning, part of speech, unit, flag and an
        // optional example; an '@' inside a field is turned back into a comma after splitting, and
        // fewer than six fields throws ArrayIndexOutOfBoundsException.
        elements = line.trim().split(",");
        English_spelling = elements[0].trim();
        Chinese_meaning = elements[1].trim().replace("@", ",");
        English_meaning = elements[2].trim().replace("@", ",");
        pos = elements[3].trim();
        unit = elements[4].trim();
        bold = elements[5].trim();
        if (elements.length == 7) {
            example = elements[6].trim().replace("@", ",");
        }
        temp = Chinese_meaning.split(";");
        Chinese_meaning_number = temp.length;
        for (i = 0; i < temp.length; i++) {
            if (temp[i].trim().length() > 0) {
                Chinese_meaning_list.add(temp[i]);
            }
        }
        temp = English_meaning.split(";");
        English_meaning_number = temp.length;
        for (i = 0; i < temp.length; i++) {
            if (temp[i].trim().length() > 0) {
                English_meaning_list.add(temp[i]);
            }
        }
        // Splits on literal dots, so "n.v." yields "n" and "v".
        temp = pos.split("\\.");
        for (i = 0; i < temp.length; i++) {
            if (temp[i].trim().length() > 0) {
                pos_list.add(temp[i]);
            }
        }

        ArrayList<Word_Phrase> temp_choice_Array = new ArrayList<Word_Phrase>();
        ArrayList<Word_Phrase> temp_cloze_Array = new ArrayList<Word_Phrase>();
        // Flag "1" files the record under cloze, "0" under choice and "10" under both; any other
        // value registers it nowhere, and the raw map lists are reused or created and put back.
        if (bold.equals("1")) {
            if (unit_cloze_vocabulary.containsKey(unit)) {
                temp_cloze_Array = unit_cloze_vocabulary.get(unit);
            }
            temp_cloze_Array.add(this);
            unit_cloze_vocabulary.put(unit, temp_cloze_Array);
        } else if (bold.equals("0")) {
            if (unit_choice_vocabulary.containsKey(unit)) {
                temp_choice_Array = unit_choice_vocabulary.get(unit);
            }
            temp_choice_Array.add(this);
            unit_choice_vocabulary.put(unit, temp_choice_Array);
        } else if (bold.equals("10")) {
            if (unit_choice_vocabulary.containsKey(unit)) {
                temp_choice_Array = unit_choice_vocabulary.get(unit);
            }
            temp_choice_Array.add(this);
            unit_choice_vocabulary.put(unit, temp_choice_Array);
            if (unit_cloze_vocabulary.containsKey(unit)) {
                temp_cloze_Array = unit_cloze_vocabulary.get(unit);
            }
            temp_cloze_Array.add(this);
            unit_cloze_vocabulary.put(unit, temp_cloze_Array);
        }

        // collect the single meanings, the full meaning and reordered combinations of meanings
        ArrayList<String> temp_list, temp2_list;
        int meaning_size;
        all_meanings.addAll(Chinese_meaning_list);
        // The full string is added only when it had more than one segment, so a single meaning is
        // not listed twice.
        if (Chinese_meaning_number > 1) {
            all_meanings.add(Chinese_meaning);
        }
        meaning_size = Chinese_meaning_list.size();
        for (String meaning : Chinese_meaning_list) {
            temp_list = new ArrayList<String>();
            temp_list.addAll(Chinese_meaning_list);
            // remove(Object) drops only the first equal string, so a duplicated meaning can still
            // pair with its copy.
            temp_list.remove(meaning);
            if (temp_list.size() > 0) {
                for (String second_meaning : temp_list) {
                    two_segment = meaning + ";" + second_meaning;
                    // An order equal to the original full string is skipped because it is already
                    // present; meanings a;b;c give 3 singles, the full string, 6 pairs and 5
                    // triples, 15 entries in all.
                    if (!two_segment.equals(Chinese_meaning)) {
                        this.all_meanings.add(two_segment);
                    }
                    // Three-part orders are built only when the list has at least 3 meanings.
                    if (meaning_size >= 3) {
                        temp2_list = new ArrayList<String>();
                        temp2_list.addAll(temp_list);
                        temp2_list.remove(second_meaning);
                        if (temp2_list.size() > 0) {
                            for (String third_meaning : temp2_list) {
                                three_segment = two_segment + ";" + third_meaning;
                                if (!three_segment.equals(Chinese_meaning)) {
                                    this.all_meanings.add(three_segment);
                                }
                            }

                        }
                    }

                }

            }
        }
    }

    /**
     * Equal when the full strings match; otherwise lists must have the same size and each contain
     * every entry of the other, without comparing repeat counts, so [a,a,b] equals [a,b,b].
     */
    public boolean is_semantic_equal(Word_Phrase another) {
        if (!this.Chinese_meaning.equals(another.Chinese_meaning)) {
            if (this.Chinese_meaning_list.size() == another.Chinese_meaning_list.size()) {
                for (String meaning:this.Chinese_meaning_list) {
                    if (!another.Chinese_meaning_list.contains(meaning)) return false;
                }
                for (String meaning:another.Chinese_meaning_list) {
                    if (!this.Chinese_meaning_list.contains(meaning)) return false;
                }
                return true;
            }else return false;
        }
        return true;
    }

    /**
     * Matches by exact, case-sensitive English spelling only, ignoring meanings.
     */
    public boolean is_member(ArrayList<Word_Phrase> unit_voc){
        for (Word_Phrase wp:unit_voc){
            if (wp.English_spelling.equals(this.English_spelling)){
                return true;
            }
        }
        return false;
    }
}

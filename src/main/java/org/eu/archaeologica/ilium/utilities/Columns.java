/*
 * Builds fixed-width text tables and wraps text at a maximum line length. addLine stores each row
 * and keeps the widest token seen in every column, and toString pads each cell to that width plus
 * one. Two static helpers split a space-separated string into lines: one breaks only between whole
 * words, the other also cuts words longer than the limit and returns the lines as an array.
 */
package org.eu.archaeologica.ilium.utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

// Arranges text into padded columns for text oriented outputs
public class Columns {
    private List<List<String>> lines = new ArrayList<>();
    private List<Integer> maxLengths = new ArrayList<>();
    /**
     * Stays -1 until the first addLine, which fixes the column count for every later row.
     */
    private int numColumns = -1;

    public Columns addLine(String... tokens) {

        if (numColumns == -1) {
            numColumns = tokens.length;
            for (int i = 0; i < numColumns; i++) {
                maxLengths.add(0);
            }
        }

        // A row with a different token count throws, so toString can index every stored row up to
        // numColumns.
        if (numColumns != tokens.length) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < numColumns; i++) {
            maxLengths.set(i, Math.max(maxLengths.get(i), tokens[i].length()));
        }

        lines.add(Arrays.asList(tokens));
        return this;
    }

    public void print() {
        System.out.println(toString());
    }

    @Override
    public String toString() {
        // With no rows the loops never run and the result is empty. Rows "ab","c" and "a","cde"
        // give widths 2 and 3, so the lines are "ab c   " and "a  cde ".
        String s = "";
        for (List<String> line : lines) {
            for (int i = 0; i < numColumns; i++) {
                s += pad(line.get(i), maxLengths.get(i) + 1);
            }
            s += System.getProperty("line.separator");
        }
        return s;
    }

    private String pad(String token, int length) {
        while (token.length() < length) {
            token += " ";
        }
        return token;
    }

    /**
     * Starts a new line before a word that would push the running length past maxLineLength. Each
     * word is followed by one space, counted in the length.
     */
    public static String addLinebreaks(String input, int maxLineLength) {
        StringTokenizer tok = new StringTokenizer(input, " ");
        StringBuilder output = new StringBuilder(input.length());
        int lineLen = 0;
        while (tok.hasMoreTokens()) {
            String word = tok.nextToken();

            if (lineLen + word.length() > maxLineLength) {
                output.append("\n");
                lineLen = 0;
            }
            output.append(word + " ");
            lineLen += word.length() + 1;
        }
        return output.toString();
    }

    public static String[] splitIntoLine(String input, int maxLineLength) {
        StringTokenizer tok = new StringTokenizer(input, " ");
        StringBuilder output = new StringBuilder(input.length());
        int lineLen = 0;
        while (tok.hasMoreTokens()) {
            String word = tok.nextToken();
            // With limit 4 and word "abcdefghij" at a line start, "abcd" and "efgh" end lines and
            // "ij " starts the next. On a partly filled line the first cut takes only the room
            // left.
            while (word.length() > maxLineLength) {
                output.append(word.substring(0, Math.max(maxLineLength - lineLen, 0)) + "\n");
                word = word.substring(Math.max(maxLineLength - lineLen, 0));
                lineLen = 0;
            }
            if (lineLen + word.length() > maxLineLength) {
                output.append("\n");
                lineLen = 0;
            }
            output.append(word + " ");
            lineLen += word.length() + 1;
        }
        return output.toString().split("\n");
    }
}

/*
 * Models a ball grid as a sizeY by sizeX array of balls and prints it as a text table, one line
 * per row. The nested supplier produces letter coordinates in the order A, B, …, Y, AA, AB, … and
 * leaves out I, O, Q, S and X, which gives 20 letters per position. The size fields and the array
 * are set separately, and toString relies on them agreeing.
 */
package com.zalsania.netx.tools.hwconfig.model.pinning;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class BGA {

    private int sizeX;
    private int sizeY;

    private Ball[][] balls;

    public int getSizeX() {
        return sizeX;
    }

    public void setSizeX(int sizeX) {
        this.sizeX = sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public void setSizeY(int sizeY) {
        this.sizeY = sizeY;
    }

    public Ball[][] getBalls() {
        return balls;
    }

    public void setBalls(Ball[][] balls) {
        this.balls = balls;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Each name is right-aligned in a 25-character column; a row with fewer than sizeX balls
        // makes String.format fail for a missing argument, and a null ball fails in getName.
        String rowFormat = StringUtils.repeat("%25s", sizeX) + "\n";
        for (int row = 0; row < sizeY; row++) {
            Object[] balls = Arrays.stream(this.balls[row]).map(Ball::getName).toArray();
            sb.append(String.format(rowFormat, balls));
        }

        return sb.toString();
    }

    public static class BGALetterCoordinates implements Supplier<String> {

        /**
         * Null until the first get, which starts at "A"; after that it holds the last label
         * returned, so a new instance restarts the sequence.
         */
        private StringBuilder coordinates;

        @Override
        public String get() {
            if (coordinates == null) {
                coordinates = new StringBuilder("A");
                return coordinates.toString();
            }

            // Works like an odometer from the rightmost letter: the first position that can
            // advance is stepped and all positions right of it reset to A, e.g. "AY" becomes "BA".
            for (int pos = coordinates.length() - 1; pos >= 0; pos--) {
                char currentLetter = coordinates.charAt(pos);
                char nextLetter = nextLetter(currentLetter);

                if (nextLetter == '\0') {
                    continue;
                }

                coordinates.setCharAt(pos, nextLetter);
                replaceChars(coordinates, pos + 1, 'A');
                return coordinates.toString();
            }

            // Every position was Y, so the label grows by one letter and becomes all A's: "Y"
            // gives "AA", "YY" gives "AAA".
            coordinates.setLength(coordinates.length() + 1);
            replaceChars(coordinates, 0, 'A');
            return coordinates.toString();
        }

        private char nextLetter(char letter) {
            List<Character> skipped = Arrays.asList(Character.valueOf('I'), Character.valueOf('O'), Character.valueOf('Q'), Character.valueOf('S'), Character.valueOf('X'));

            // Y is the last letter used and Z never appears; the null char tells get to carry into
            // the position on the left.
            if (letter == 'Y') {
                return '\0';
            }

            do {
                letter++;
            } while (skipped.contains(letter));

            return letter;
        }

        private void replaceChars(StringBuilder sb, int start, char c) {
            // Does nothing when start is at or past the end, which happens when the rightmost
            // position was the one advanced.
            if (start < sb.length()) {
                int length = sb.length();
                String replace = StringUtils.repeat(c, length - start);
                sb.replace(start, sb.length(), replace);
            }
        }

    }

}

// Makes the game's grid files boggle_fr/en/de/it/sp.txt (499 random 4x4 grids each, every grid
// followed by all the words it spells) from Debian's word lists in /usr/share/dict (wfrench,
// wamerican, wngerman, witalian, wspanish). Deterministic: fixed seeds, sorted output.
// Usage: java tools/MakeGrids.java <assetsDir>

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class MakeGrids {
    /**
     * MAX equals SIDE * SIDE because a path may use each of the 16 cells only once, so no grid can
     * spell a longer word; MIN drops one- and two-letter words.
     */
    static final int GRIDS = 499, SIDE = 4, MIN = 3, MAX = 16;
    /**
     * Each pair is the code used in the output file name and the word-list file read under
     * /usr/share/dict; the pair's index also picks the random seed.
     */
    static final String[][] LANGS = {
        {"fr", "french"}, {"en", "american-english"}, {"de", "ngerman"}, {"it", "italian"}, {"sp", "spanish"}};
    static final Pattern MARKS = Pattern.compile("\\p{M}+"), LETTERS = Pattern.compile("[A-Za-z]+"),
        ASCII = Pattern.compile("\\p{ASCII}*");

    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[0]);
        Files.createDirectories(out);
        for (int l = 0; l < LANGS.length; l++) {
            // Only the German list keeps words that start with a capital letter, since German
            // nouns are written that way; the other lists drop them.
            String[] words = load(Path.of("/usr/share/dict", LANGS[l][1]), LANGS[l][0].equals("de"));
            // The seed is 1234 plus the language's index, so each language gets different grids
            // but the same ones on every run.
            Files.writeString(out.resolve("boggle_" + LANGS[l][0] + ".txt"), grids(words, new Random(1234 + l)),
                StandardCharsets.UTF_8);
        }
    }

    /** The list's words of MIN..MAX letters, accents folded, upper case, sorted, each once. */
    static String[] load(Path file, boolean keepCapitals) throws IOException {
        ArrayList<String> list = new ArrayList<>();
        for (String w : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (w.isEmpty() || (!keepCapitals && Character.isUpperCase(w.charAt(0)))) continue;
            // NFD splits an accented letter into its base letter plus combining marks, and
            // removing the marks turns "é" into "e"; a letter with no decomposition, such as "ß",
            // stays as it is and is then rejected by LETTERS.
            if (!ASCII.matcher(w).matches()) w = MARKS.matcher(Normalizer.normalize(w, Normalizer.Form.NFD)).replaceAll("");
            // Length and letters are checked after folding, so a word with an apostrophe or a
            // digit is dropped.
            if (w.length() >= MIN && w.length() <= MAX && LETTERS.matcher(w).matches()) list.add(w.toUpperCase(Locale.ROOT));
        }
        // Sorting is required by the binary searches in dfs, and distinct removes the duplicates
        // that folding and upper-casing create from words differing only in accent or case.
        return list.stream().sorted().distinct().toArray(String[]::new);
    }

    static String grids(String[] words, Random rnd) {
        // After the next loop, cumul[c] counts every occurrence of letters A..c in all words, so
        // grid letters follow the lists' letter frequencies.
        long[] cumul = new long[26];
        for (String w : words) for (int i = 0; i < w.length(); i++) cumul[w.charAt(i) - 'A']++;
        for (int c = 1; c < 26; c++) cumul[c] += cumul[c - 1];
        StringBuilder sb = new StringBuilder().append(GRIDS).append('\n').append(SIDE).append('\n');
        for (int g = 0; g < GRIDS; g++) {
            if (g > 0) sb.append("####\n");
            char[][] grid = new char[SIDE][SIDE];
            for (int r = 0; r < SIDE; r++) {
                for (int c = 0; c < SIDE; c++) {
                    // With counts A=2 and B=3, cumul gives 2, 5: x of 0 or 1 picks A, and 2 to 4
                    // picks B. An empty word list makes the bound 0, and nextLong throws.
                    long x = rnd.nextLong(cumul[25]);
                    int k = 0;
                    while (cumul[k] <= x) k++;
                    grid[r][c] = (char) ('A' + k);
                    sb.append(grid[r][c]).append(c < SIDE - 1 ? ' ' : '\n');
                }
            }
            // The set removes words found along several paths and keeps the output sorted.
            TreeSet<String> found = new TreeSet<>();
            boolean[][] used = new boolean[SIDE][SIDE];
            // Every cell starts a search over the whole word array.
            for (int r = 0; r < SIDE; r++) for (int c = 0; c < SIDE; c++) dfs(words, grid, used, r, c, 0, 0, words.length, found);
            for (String w : found) sb.append(w).append('\n');
        }
        return sb.toString();
    }

    /**
     * Extends the path by cell (r, c) at depth d. words[lo..hi) are the words starting with the
     * d letters of the path so far; those whose letter d is the cell's are a sub-range of them.
     */
    static void dfs(String[] words, char[][] grid, boolean[][] used, int r, int c, int d, int lo, int hi,
                    TreeSet<String> found) {
        char ch = grid[r][c];
        // All words in [lo, hi) share the path's first d letters, so those with ch at position d
        // form one contiguous block; the two searches find where it starts and ends.
        lo = lowerBound(words, lo, hi, d, ch);
        hi = lowerBound(words, lo, hi, d, (char) (ch + 1));
        if (lo == hi) return; // no word goes on this way
        // A word of exactly d + 1 letters is a prefix of every other word in the block, so it
        // sorts first and only words[lo] needs checking.
        if (words[lo].length() == d + 1) found.add(words[lo]);
        if (d + 1 == MAX) return;
        // Marking the cell stops the path from reusing it; clearing it afterwards lets other paths
        // through this cell.
        used[r][c] = true;
        // The bounds clamp the 3x3 neighbourhood to the grid; the cell itself is in it but is
        // skipped because it is marked used.
        for (int nr = Math.max(r - 1, 0); nr <= Math.min(r + 1, SIDE - 1); nr++) {
            for (int nc = Math.max(c - 1, 0); nc <= Math.min(c + 1, SIDE - 1); nc++) {
                if (!used[nr][nc]) dfs(words, grid, used, nr, nc, d + 1, lo, hi, found);
            }
        }
        used[r][c] = false;
    }

    /** First index of [lo, hi) whose letter d is at least ch (a word ending before d counts as lower). */
    static int lowerBound(String[] words, int lo, int hi, int d, char ch) {
        while (lo < hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            String w = words[mid];
            // A word of only d letters counts as lower than any ch, which matches the sort order,
            // where a prefix comes before its longer words.
            if (w.length() > d && w.charAt(d) >= ch) hi = mid;
            else lo = mid + 1;
        }
        return lo;
    }
}

package qr.mask;

import java.util.stream.IntStream;

/**
 * Computes the QR data-mask penalty scores.
 */
public final class MaskPenalty {

    /**
     * Sums the row and column run penalties with the block, finder-like and balance
     * penalties.
     */
    public static int totalPenalty(ByteMatrix matrix)
    {
        int score = 0;
        score += runPenalty(matrix, true);
        score += runPenalty(matrix, false);
        score += blockPenalty(matrix);
        score += finderPenalty(matrix);
        score += balancePenalty(matrix);
        return score;
    }

    /**
     * Sums the penalty for runs of five or more same-colour modules over
     * either rows ({@code horizontal=true}) or columns.
     */
    public static int runPenalty(ByteMatrix source, boolean horizontal)
    {
        int penalty = 0;
        // Horizontal scans walk each row across its width, and vertical scans walk each column
        // down its height.
        int outerLimit = horizontal ? source.getHeight() : source.getWidth();
        int innerLimit = horizontal ? source.getWidth() : source.getHeight();
        byte[][] bits = source.getArray();
        for (int outer = 0; outer < outerLimit; outer++) {
            // Each line starts with runColour -1 and runLength 0. If the first module also equals
            // -1, the length still becomes 1.
            byte runColour = -1;
            int runLength = 0;

            for (int inner = 0; inner < innerLimit; inner++) {
                byte module;
                if (horizontal) {
                    module = bits[outer][inner];
                } else {
                    module = bits[inner][outer];
                }
                if (module == runColour) {
                    runLength += 1;
                } else {
                    if (runLength >= 5) {
                        // A run of 5 scores 3 and each extra module adds 1, so a run of 7 scores
                        // 5.
                        penalty += runLength - 5 + 3;
                    }

                    runLength = 1;
                    runColour = module;
                }
            }

            // A run that reaches the end of the line never meets a colour change, so it is scored
            // here.
            if (runLength >= 5) {
                penalty += runLength - 5 + 3;
            }
        }
        return penalty;
    }

    /**
     * Sums the 2x2 same-colour block penalty. Each block
     * contributes 3 points to the total.
     */
    public static int blockPenalty(ByteMatrix source)
    {
        int penalty = 0;
        byte[][] bits = source.getArray();
        int width = source.getWidth();
        int height = source.getHeight();
        // Both loops stop one short of the edge because each cell is compared with its right,
        // lower and diagonal neighbours.
        for (int row = 0; row < height - 1; ++row) {
            byte[] rowBits = bits[row];

            for (int col = 0; col < width - 1; ++col) {
                byte bit = rowBits[col];
                if (bit == rowBits[col + 1] &&
                        bit == bits[row + 1][col] &&
                        bit == bits[row + 1][col + 1]) {
                    // Overlapping blocks each count, so a 3x3 single-colour area holds 4 blocks
                    // and scores 12.
                    penalty += 1;
                }
            }
        }
        return penalty * 3;
    }

    /**
     * Counts finder-pattern-like sequences (the 1:1:3:1:1 ratio with four
     * light cells on either side) along rows and columns. Each match
     * contributes 40 points to the total.
     */
    public static int finderPenalty(ByteMatrix source)
    {
        int penalty = 0;
        byte[][] bits = source.getArray();
        int width = source.getWidth();
        int height = source.getHeight();
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                byte[] rowBits = bits[row];
                // Finder-like 1011101 with four light cells on either side.
                if (column + 6 < width
                        && rowBits[column] == 1
                        && rowBits[column + 1] == 0
                        && rowBits[column + 2] == 1
                        && rowBits[column + 3] == 1
                        && rowBits[column + 4] == 1
                        && rowBits[column + 5] == 0
                        && rowBits[column + 6] == 1
                        && (isLightRange(rowBits, column - 4, column)
                        || isLightRange(rowBits, column + 7, column + 11))) {
                    penalty++;
                }

                // The column match is tested separately, so one cell can add two matches.
                if (row + 6 < height
                        && bits[row][column] == 1
                        && bits[row + 1][column] == 0
                        && bits[row + 2][column] == 1
                        && bits[row + 3][column] == 1
                        && bits[row + 4][column] == 1
                        && bits[row + 5][column] == 0
                        && bits[row + 6][column] == 1
                        && (isLightColumnRange(bits, column, row - 4, row)
                        || isLightColumnRange(bits, column, row + 7, row + 11))) {
                    penalty++;
                }
            }
        }
        return penalty * 40;
    }

    /**
     * Returns the dark-module balance penalty.
     */
    public static int balancePenalty(ByteMatrix source)
    {
        int count = 0;
        byte[][] bits = source.getArray();
        int width = source.getWidth();
        int height = source.getHeight();
        for (int row = 0; row < height; row++) {
            byte[] rowBits = bits[row];
            for (int column = 0; column < width; column++) {
                if (rowBits[column] == 1) {
                    count++;
                }
            }
        }
        int totalCells = source.getHeight() * source.getWidth();
        // 10 points for every full 5% the dark share deviates from half.
        int numPercent = Math.abs((count << 1) - totalCells) * 10 / totalCells;
        return numPercent * 10;
    }

    /**
     * Evaluates a mask pattern at one cell, returning true if the
     * pattern would toggle that cell.
     */
    public static boolean isMaskedDark(int pattern, int x, int y)
    {
        int intermediate;
        // Coordinates are assumed non-negative, because % 3 gives negative remainders for negative
        // products.
        switch (pattern) {
            case 0:
                // Mask pattern 0: (y + x) mod 2 == 0
                intermediate = (x + y) & 1;
                break;
            case 1:
                // Mask pattern 1: y mod 2 == 0
                intermediate = y & 1;
                break;
            case 2:
                // Mask pattern 2: x mod 3 == 0
                intermediate = x % 3;
                break;
            case 3:
                // Mask pattern 3: (y + x) mod 3 == 0
                intermediate = (x + y) % 3;
                break;
            case 4:
                // Mask pattern 4: ((y div 2) + (x div 3)) mod 2 == 0
                intermediate = (y / 2 + x / 3) & 1;
                break;
            case 5:
                // Mask pattern 5: (xy mod 2) + (xy mod 3) == 0
                intermediate = x * y;
                // This sum is zero only when x*y is a multiple of both 2 and 3, that is, of 6.
                intermediate = (intermediate & 1) + intermediate % 3;
                break;
            case 6:
                // Mask pattern 6: ((xy mod 2) + (xy mod 3)) mod 2 == 0
                intermediate = x * y;
                intermediate = ((intermediate & 1) + intermediate % 3) & 1;
                break;
            case 7:
                // Mask pattern 7: (((x + y) mod 2) + (xy mod 3)) mod 2 == 0
                intermediate = ((x + y & 1) + x * y % 3) & 1;
                break;
            // Only patterns 0 to 7 exist. Any other value throws.
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + pattern);
        }
        return intermediate == 0;
    }

    public static boolean isLightRange(byte[] source, int start, int end)
    {
        // The range is half-open [start, end) and clamped to the array. Any value other than 1
        // counts as light.
        int safeStart = Math.max(start, 0);

        int safeEnd = Math.min(end, source.length);
        return IntStream
                .range(safeStart, safeEnd)
                .allMatch(it -> source[it] != 1);
    }

    public static boolean isLightColumnRange(byte[][] source, int column, int start, int end)
    {
        int safeStart = Math.max(start, 0);

        // The end is clamped to the number of rows, and the column index is not checked.
        int safeEnd = Math.min(end, source.length);
        return IntStream
                .range(safeStart, safeEnd)
                .allMatch(it -> source[it][column] != 1);
    }
}

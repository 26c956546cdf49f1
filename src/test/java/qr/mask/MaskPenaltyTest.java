/*
 * Checks that MaskPenalty.runPenalty scores runs of five or more equal cells in a row or column,
 * and that totalPenalty gives 10 for the same matrix. Row 0's run of six scores 4 and row 2's run
 * of five zeros scores 3, so rows total 7. Columns score 3 from column 1 alone. Runs of four, such
 * as the zeros down column 0, score nothing.
 */
package qr.mask;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaskPenaltyTest {

    /**
     * Sizes the matrix from the first row's length and the row count, so rows must be equal in
     * length and non-empty. getArray() is indexed [row][column].
     */
    private static ByteMatrix matrix(int[][] rows)
    {
        ByteMatrix matrix = new ByteMatrix(rows[0].length, rows.length);
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < rows[row].length; column++) {
                matrix.getArray()[row][column] = (byte) rows[row][column];
            }
        }
        return matrix;
    }

    @Test
    public void runsOfFiveOrMoreScoreAlongRowsAndColumns()
    {
        ByteMatrix matrix = matrix(new int[][] {
                {1, 1, 1, 1, 1, 1, 0},   // a run of 6 cut by a change: 4
                {0, 1, 0, 1, 0, 1, 1},
                {0, 1, 0, 0, 0, 0, 0},   // a run of 5 that reaches the end: 3
                {0, 1, 0, 1, 0, 1, 1},
                {0, 1, 0, 1, 0, 1, 0},
        });

        // true scores rows: 4 + 3 = 7.
        assertEquals(7, MaskPenalty.runPenalty(matrix, true));
        // column 1 is dark all the way down (run of 5: 3), the rest alternate
        assertEquals(3, MaskPenalty.runPenalty(matrix, false));
        // The asserted total, 10, is the row score 7 plus the column score 3.
        assertEquals(10, MaskPenalty.totalPenalty(matrix));
    }
}

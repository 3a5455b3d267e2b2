/*
 * Identifies one dot of the 3x3 pattern grid by row and column, compared by value.
 */
package com.priretec.lockmodule.patternlock;

/**
 * 3x3 패턴 격자의 한 점 (행, 열).
 */
public class PatternCell {
    private final int row;
    private final int column;

    public PatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    /** 점의 부호: "(row=r,clmn=c)" */
    public char[] getCode() {
        // For example, row 1, column 2 gives "(row=1,clmn=2)".
        return ("(row=" + this.row + ",clmn=" + this.column + ")").toCharArray();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PatternCell && ((PatternCell) o).row == this.row && ((PatternCell) o).column == this.column;
    }

    @Override
    public int hashCode() {
        // For rows and columns 0 to 2 this gives 0 to 8, one value per dot.
        return this.row * 3 + this.column;
    }
}

// Stand-in for JTS's IntersectionMatrix under the name the code calls: a 3x3 int matrix.
package table;

public class Matrix {
    public final int[][] values = new int[3][3];

    public Matrix() {
        for (int[] row : values) {
            java.util.Arrays.fill(row, -1);
        }
    }

    public void set(int row, int column, int value) {
        values[row][column] = value;
    }

    public int get(int row, int column) {
        return values[row][column];
    }
}

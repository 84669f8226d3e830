/*
 * Adds the numbers, giving 0 for an empty list, and returns the sum after the name.
 */
package man.kuke.example.server;

import java.util.List;

public class Calculator implements ICalculator {
    @Override
    public String sum(String name, List<Integer> numbers) {
        int sum = 0;
        for (int number : numbers) {
            sum += number;
        }
        return name + " 的和：" + sum;
    }
}

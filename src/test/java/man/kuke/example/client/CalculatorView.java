/*
 * Prints the sum response, which ActionFactory converts from JSON into this method's String
 * parameter.
 */
package man.kuke.example.client;

import com.garlatro.dispatcher.factory.anno.AActionClass;
import com.garlatro.dispatcher.factory.anno.AActionMethod;

/**
 * 客户端的回馈处理
 */
@AActionClass
public class CalculatorView {
    @AActionMethod("sum")
    public void showSum(String result) {
        System.out.println("sum 的回馈：" + result);
    }
}

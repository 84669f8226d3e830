/*
 * Marks the sum action for ActionFactory, which instantiates the named Calculator because an
 * interface has no constructor.
 */
package man.kuke.example.server;

import com.garlatro.dispatcher.factory.anno.AActionClass;
import com.garlatro.dispatcher.factory.anno.AActionMethod;
import com.garlatro.dispatcher.factory.anno.AActionType;

import java.util.List;

/**
 * 服务器端的请求处理
 */
@AActionClass(ImpClass = "man.kuke.example.server.Calculator")
public interface ICalculator {
    /**
     * The parameter names pick the JSON members name and numbers.
     */
    @AActionMethod("sum")
    String sum(@AActionType(parameterName = "name") String name,
               @AActionType(parameterName = "numbers") List<Integer> numbers);
}

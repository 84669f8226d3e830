/*
 * Scans packages for classes marked @AActionClass and maps each @AActionMethod name to an instance
 * and a method. It then invokes the matching method, either with arguments built from a JSON
 * request object or with one argument converted from a JSON response. scanPackage must run first,
 * since both calls look the name up in the same map and throw for a name that is not registered.
 * Each marked class gets one instance, shared by all of its actions.
 */
package com.garlatro.dispatcher.factory;

import com.garlatro.dispatcher.action.abstractFactory.IActionProcess;
import com.garlatro.dispatcher.factory.anno.AActionClass;
import com.garlatro.dispatcher.factory.anno.AActionMethod;
import com.garlatro.dispatcher.factory.anno.AActionType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描 @AActionClass 标记的类，按 @AActionMethod 的动作名调用其方法
 */
public class ActionFactory implements IActionProcess {
    private static final Gson gson = new Gson();
    /**
     * Maps each action name to its instance and method; a later method with the same name replaces
     * the earlier one, also across repeated scans.
     */
    private final Map<String, ActionDefinition> actions = new HashMap<>();

    /**
     * 扫描该包及其子包，ImpClass 给出时创建其对象，否则创建被标记类的对象
     */
    public void scanPackage(String packageName) throws Exception {
        try (ScanResult scanResult = new ClassGraph().enableAnnotationInfo().acceptPackages(packageName).scan()) {
            for (ClassInfo classInfo : scanResult.getClassesWithAnnotation(AActionClass.class)) {
                Class<?> klass = classInfo.loadClass();
                String impClass = klass.getAnnotation(AActionClass.class).ImpClass();
                // With ImpClass set, methods still come from the marked type, so an interface can
                // be marked and its implementation named; invoking a method on that instance runs
                // the implementation. The chosen class needs a no-argument constructor.
                Class<?> objectClass = impClass.isEmpty() ? klass : Class.forName(impClass, true, klass.getClassLoader());
                Object object = objectClass.getDeclaredConstructor().newInstance();
                for (Method method : klass.getDeclaredMethods()) {
                    AActionMethod actionMethod = method.getAnnotation(AActionMethod.class);
                    if (actionMethod != null) {
                        actions.put(actionMethod.value(), new ActionDefinition(object, method));
                    }
                }
            }
        }
    }

    /**
     * @param parameter JSON 对象，成员名为各参数 @AActionType 的 parameterName
     */
    @Override
    public Object dealRequst(String action, String parameter) throws Exception {
        ActionDefinition definition = getAction(action);
        JsonObject object = JsonParser.parseString(parameter).getAsJsonObject();
        Parameter[] parameters = definition.method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < args.length; i++) {
            String name = parameters[i].getAnnotation(AActionType.class).parameterName();
            // The generic parameter type keeps element types, so with
            // {"name":"tom","numbers":[1,2,3]} the sum method gets tom and a List of Integer 1, 2,
            // 3.
            args[i] = gson.fromJson(object.get(name), parameters[i].getParameterizedType());
        }
        return definition.method.invoke(definition.object, args);
    }

    /**
     * @param parameter 服务器方法返回值的 JSON，转换为处理方法唯一参数的类型
     */
    @Override
    public void dealResponse(String action, String parameter) throws Exception {
        ActionDefinition definition = getAction(action);
        Method method = definition.method;
        // The cast passes the converted value as the single argument even when it is an array; the
        // method needs at least one parameter.
        method.invoke(definition.object, (Object) gson.fromJson(parameter, method.getGenericParameterTypes()[0]));
    }

    private ActionDefinition getAction(String action) throws Exception {
        ActionDefinition definition = actions.get(action);
        if (definition == null) {
            throw new Exception("没有动作 " + action + " 的处理方法");
        }
        return definition;
    }

    private static class ActionDefinition {
        final Object object;
        final Method method;

        ActionDefinition(Object object, Method method) {
            this.object = object;
            this.method = method;
        }
    }
}

/*
 * Contract for handling an action with its string parameter, either returning a result or not.
 */
package com.garlatro.dispatcher.action.abstractFactory;

public interface IActionProcess {
    Object dealRequst(String action, String parameter) throws Exception;
    void dealResponse(String action,String parameter) throws Exception;
}

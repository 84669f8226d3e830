package com.garlatro.dispatcher.action.abstractFactory;

public interface IActionProcess {
    Object dealRequst(String id, String action) throws Exception;
    void dealResponse(String id,String action) throws Exception;
}

/*
 * One listener with a success overload for each of three response types, plus one shared failure
 * hook.
 */
package com.brinodex.app.network.interfaces.home;

import com.brinodex.app.bean.CommentResponse;
import com.brinodex.app.bean.HomeHighResponse;
import com.brinodex.app.bean.MessageResponse;

@Deprecated
public interface HomeInterfaces {
    /**
     * None of the overloads has a default body, so every implementer must handle all three.
     */
    void onSuccess(HomeHighResponse response);

    void onSuccess(MessageResponse response);

    void onSuccess(CommentResponse response);

    void onFail(String msg);
}

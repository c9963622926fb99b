/*
 * Lets redemption fragments read and update the flow's shared state, such as content, offer,
 * token, validation result, opt-in choice, confirm option and redeemed content, and report user
 * actions to whatever controller implements it.
 */
package net.elrorix.android.fragment;

import android.os.Message;

import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ValidateTokenResult;

public interface RedemptionFlowControllerInterface {

    String getContentID();

    String getOfferGUID();

    String getReleaseDateString();

    String getPosterURL();

    String getTitleName();

    String getTrailerURL();

    boolean getContentIsCurrent();

    boolean getIsOptIn();

    void setIsOptIn(boolean isOptIn);

    ValidateTokenResult getValidateTokenResult();

    void setValudateTokenResult(ValidateTokenResult tokenResult);

    String getToken();

    void setToken(String token);

    /**
     * Fragments pass themselves plus a Message whose what is a flow code, such as 129088 or
     * 129090, and whose obj may carry a Boolean.
     */
    void handleFragmentMessage(RedemptionFlowFragment fragment, Message message);

    int getConfirmRedeemOption();

    void setConfirmRedeemOption(int option);

    ContentLocker getRedeemedContent();

    void setRedeemedContent(ContentLocker contentLocker);

}

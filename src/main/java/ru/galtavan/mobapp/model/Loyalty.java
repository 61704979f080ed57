/*
 * Decides whether the current user or selected contractor has an active or expired loyalty
 * participation, combining GlobalState flags with a Participation fetched from the server. The
 * no-argument status checks read the cached participation field. They therefore return false until
 * a fetch that caches has stored a result. For a logged-in legal person the contractor's flag is
 * used, otherwise the user's.
 */
package ru.galtavan.mobapp.model;

import android.text.TextUtils;

import java.io.Serializable;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.server.DataProvider;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.ResponseCatcher;
import ru.galtavan.mobapp.server.ServerResponseHandler;

public class Loyalty implements Serializable {

    private GlobalState global;
    private Participation participation;
    private boolean useOrderLoyalty = true;

    public Loyalty(GlobalState global) {
        if (global != null) {
            this.global = global;
        } else throw new IllegalArgumentException("global is null");
    }

    public boolean isLoyaltyActivated() {
        return isUserHaveSomeLoyalty() && isLoyaltyActivated(participation);
    }

    public boolean isLoyaltyExpired() {
        // Expired is reported only when no participation is active, some expired loyalty is
        // flagged, and the previous participation's status is TIMEOUT, CLOSED or LIMIT.
        return !isLoyaltyActivated() && isUserHaveSomeExpiredLoyalty() && isLoyaltyExpired(participation);
    }

    public boolean isLoyaltyActivated(Participation p) {
        return p != null && !TextUtils.isEmpty(p.getStatus()) &&
               ( p.getStatus().equals("ACTIVATED") || p.getStatus().equals("ON_AGREEMENT") || p.getStatus().equals("APPROVED") );
    }

    public boolean isLoyaltyExpired(Participation p) {
        return !isLoyaltyActivated(p) && p != null && p.getPreviousNPL() != null  && !TextUtils.isEmpty(p.getPreviousNPL().getStatus())
               && ( p.getPreviousNPL().getStatus().equals("TIMEOUT") || p.getPreviousNPL().getStatus().equals("CLOSED") || p.getPreviousNPL().getStatus().equals("LIMIT"));
    }

    public boolean isUserHaveSomeLoyalty() {
        boolean userHasCurrentLoyalty = global.getUser() != null && global.getUser().isNPL();
        boolean contractorHasCurrentLoyalty = global.getSelectedContractor() != null && global.getSelectedContractor().npl;
        // Parsed as (logged in && legal person) ? contractor flag : user flag. Example: a
        // logged-in user whose selected contractor has id 0 is not a legal person, so the user's
        // isNPL decides.
        return global.isUserLoggedIn() && isLegalPerson() ? contractorHasCurrentLoyalty : userHasCurrentLoyalty;
    }

    public boolean isUserHaveSomeExpiredLoyalty() {
        boolean userHasExpiredLoyalty = global.getUser() != null && global.getUser().isPrevNPL();
        // A logged-in legal person always counts as possibly expired; the actual status is decided
        // later by isLoyaltyExpired on the participation.
        return global.isUserLoggedIn() && isLegalPerson() ? true : userHasExpiredLoyalty;
    }

    public boolean isUseOrderLoyalty() {
        // The user's toggle defaults to true but only matters while loyalty is activated.
        return isLoyaltyActivated() && useOrderLoyalty;
    }

    public void setUseOrderLoyalty(boolean useOrderLoyalty) {
        this.useOrderLoyalty = useOrderLoyalty;
    }

    public boolean isLegalPerson() {
        return global.getSelectedContractor() != null && global.getSelectedContractor().id != 0;
    }

    public Participation getParticipation() {
        return participation;
    }

    /**
     * Requests participation for the contractor id when a contractor with a nonzero id is
     * selected, otherwise for the user's agent id. The reply is stored in the cached field before
     * the listener is notified.
     */
    public void getParticipationFromServer(DataProvider dataProvider, final OnParticipationListener listener) {
        if (isUserHaveSomeLoyalty() || isUserHaveSomeExpiredLoyalty()) {
            dataProvider.getUserParticipation(
                isLegalPerson() ? global.getSelectedContractor().id : global.getUser().getAgentId(),
                new ServerResponseHandler(Participation.class) {
                    @Override
                    protected void onSuccess(Object response) {
                        // A null success response keeps the previously cached participation, and
                        // the listener receives that cached value.
                        if (response != null) {
                            participation = (Participation) response;
                        }
                        if (listener != null) {
                            listener.OnParticipationIsObtained(participation);
                        }
                    }

                    @Override
                    protected void onErrorOrWrongData(boolean isError, Object errorMessage) {
                        super.onErrorOrWrongData(isError, errorMessage);
                        // Errors clear the cache, so the activation and expiry checks return false
                        // afterwards.
                        participation = null;
                        if (listener != null) {
                            listener.OnParticipationError();
                        }
                    }
                });
        } else if (listener != null) {
            // The cache is cleared and the listener told only when a listener is given; with a
            // null listener and no loyalty, nothing changes.
            participation = null;
            listener.OnLoyaltyUnavailable();
        }
    }

    /**
     * Fetches for the given id and hands the result straight to the listener, leaving the cached
     * participation untouched.
     */
    public void getParticipationFromServer(int id, DataProvider dataProvider, final OnParticipationListener listener) {
        if (isUserHaveSomeLoyalty() || isUserHaveSomeExpiredLoyalty()) {
            dataProvider.getUserParticipation(id, new ServerResponseHandler(Participation.class) {
                @Override
                protected void onSuccess(Object response) {
                    if (listener != null) {
                        listener.OnParticipationIsObtained((Participation) response);
                    }
                }

                @Override
                protected void onErrorOrWrongData(boolean isError, Object errorMessage) {
                    super.onErrorOrWrongData(isError, errorMessage);
                    if (listener != null) {
                        listener.OnParticipationError();
                    }
                }
            });
        } else if (listener != null) {
            listener.OnLoyaltyUnavailable();
        }
    }

    public Participation getParticipationFromServer(DataProvider dataProvider) {
        if (isUserHaveSomeLoyalty() || isUserHaveSomeExpiredLoyalty()) {
            int id = isLegalPerson() ? global.getSelectedContractor().id : global.getUser().getAgentId();
            ResponseCatcher responseCatcher = new ResponseCatcher();
            // The catcher serves as the response handler; waitForResults yields its parsed
            // response, which this method turns into the cached value.
            dataProvider.getUserParticipation(id, responseCatcher);
            ParsedResponse response = responseCatcher.waitForResults();
            // Any response that is not a successful Participation clears the cache and makes this
            // method return null.
            if (response.isResponseSuccessful(Participation.class)) {
                participation = (Participation) response.object;
            } else {
                participation = null;
            }
        } else {
            participation = null;
        }
        return participation;
    }

    public interface OnParticipationListener {
        void OnParticipationIsObtained(Participation response);
        void OnLoyaltyUnavailable();
        void OnParticipationError();
    }
}

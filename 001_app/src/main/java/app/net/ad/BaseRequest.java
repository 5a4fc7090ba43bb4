/*
 * Base for chainable network requests: the self-typed T lets setListener and setSlotId return the
 * subclass, and netRequestPreExecute just runs the subclass's netRequestPosExecute.
 */
package app.net.ad;

import app.net.callback.BaseCallback;

public abstract class BaseRequest<T extends BaseRequest> {

    public BaseCallback listener = null;

    public String slotId = "0";

    public T setListener(BaseCallback listener) {
        this.listener = listener;
        return (T) this;
    }


    public T setSlotId(String slotId) {
        this.slotId = slotId;
        return (T) this;
    }


    public void cancelRequest() {
        this.listener = null;
    }

    public void netRequestPreExecute() {
        netRequestPosExecute();
    }

    public abstract void netRequestPosExecute();


}

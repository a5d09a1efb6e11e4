/*
 * Generic holder that pairs a StateModel with a data payload of type T, exposed both as public
 * fields and through getters and setters.
 */
package com.sylarel.app;

public class BaseModel<T> {
    public StateModel state;
    public T data;

    public StateModel getStateModel() {
        return state;
    }

    public void setStateModel(StateModel stateModel) {
        this.state = stateModel;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

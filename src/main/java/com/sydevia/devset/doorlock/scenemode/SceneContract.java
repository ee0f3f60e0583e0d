/*
 * Empty view and presenter interfaces for the scene screen, adding nothing to the base contract.
 */
package com.sydevia.devset.doorlock.scenemode;

import com.sydevia.devset.IDR.IDRBaseContract;

public class SceneContract {
    public interface View extends IDRBaseContract.BaseView<Presenter>{

    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

    }
}

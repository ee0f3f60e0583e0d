/*
 * Presenter for the scene screen that holds no state, so teardown has nothing to release.
 */
package com.sydevia.devset.doorlock.scenemode;

public class ScenePresenter implements SceneContract.Presenter {

    @Override
    public void onDestroy() {

    }
}

/*
 * Gives every screen fragment one fixed setup sequence, run from onViewCreated once the framework
 * holds the fragment's root view. Subclasses supply only the five steps and never call them
 * themselves.
 */
package net.ixleto.polaris_iexhibition.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base of MainActivity's screens. Once the subclass's onCreateView has returned its view, the
 * steps run in order: findView, setFontAwesome, initVars, setListener, setLoadingAnim.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call comes first so that the framework's own view setup is done before any
        // subclass step runs.
        super.onViewCreated(view, savedInstanceState);
        // Because the order is fixed here, every later step can rely on findView having already
        // stored the child views it uses.
        findView(view);
        setFontAwesome();
        initVars();
        setListener();
        setLoadingAnim();
    }

    protected abstract void findView(View view);

    protected abstract void setFontAwesome();

    protected abstract void initVars();

    protected abstract void setListener();

    protected abstract void setLoadingAnim();
}

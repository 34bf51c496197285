/*
 * Stand-in for the support library's FragmentTabHost: a framework TabHost whose tabs each show a
 * fragment, made from the tab's class when the tab is first selected.
 */
package android.support.v4.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.HashMap;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final HashMap<String, String> fragmentClasses = new HashMap<String, String>();
    private Context context;
    private android.app.FragmentManager manager;
    private String currentTag;

    public FragmentTabHost(Context context) {
        super(context);
    }

    /** Sets it up: the tab row above the frame that holds the selected tab's fragment. */
    public void a(Context context, FragmentManager manager) {
        this.context = context;
        this.manager = manager.manager;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        layout.addView(tabs, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setup();
        setOnTabChangedListener(this);
    }

    /** Adds a tab whose fragment is made from that class. */
    public void a(TabSpec spec, Class<?> fragmentClass) {
        spec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        fragmentClasses.put(spec.getTag(), fragmentClass.getName());
        addTab(spec);
        // The first tab added is the current one: show its fragment unless the tab change did.
        if (currentTag == null) {
            onTabChanged(spec.getTag());
        }
    }

    @Override
    public void onTabChanged(String tag) {
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        android.app.Fragment current = currentTag == null ? null : manager.findFragmentByTag(currentTag);
        if (current != null) {
            transaction.detach(current);
        }
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            transaction.add(android.R.id.tabcontent,
                    android.app.Fragment.instantiate(context, fragmentClasses.get(tag)), tag);
        } else {
            transaction.attach(fragment);
        }
        currentTag = tag;
        transaction.commit();
    }
}

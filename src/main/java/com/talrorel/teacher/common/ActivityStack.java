/*
 * Process-wide list of open activities kept as a stack. pushActivity and popActivity track
 * creation and destruction, peekActivity reads the most recent one, and popAllActivityExceptOne
 * finishes the rest. Every method locks the one instance, so calls from different threads don't
 * interleave on the stack.
 */
package com.talrorel.teacher.common;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 打开中的页面栈：页面创建时入栈、销毁时出栈，栈顶为最近打开的页面
 */
public final class ActivityStack {

    private final Stack<Activity> activities = new Stack<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return Holder.INSTANCE;
    }

    static final class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        static final ActivityStack INSTANCE = new ActivityStack();
    }

    public synchronized void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public synchronized void popActivity(Activity activity) {
        // Removes by equality wherever the activity sits, not only at the top. An activity that is
        // not in the stack leaves it unchanged.
        activities.remove(activity);
    }

    /**
     * 栈顶页面；栈为空时为 null
     */
    public synchronized Activity peekActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    /**
     * 关闭除 cls 类型以外的所有页面
     */
    public synchronized void popAllActivityExceptOne(Class<? extends Activity> cls) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // The class must match exactly: instances of a subclass of cls are finished too, and
            // every instance of cls stays.
            if (!activity.getClass().equals(cls)) {
                // The activity is removed before finish, so a later popActivity for it finds
                // nothing to remove.
                iterator.remove();
                activity.finish();
            }
        }
    }
}

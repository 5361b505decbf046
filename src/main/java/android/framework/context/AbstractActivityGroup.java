/*
 * Hosts child activities inside a subclass-supplied container view through the
 * LocalActivityManager, keeping a back stack per tab-like index. Each stack holds Entry objects
 * (id and class) in a SparseArray under the key 1000 + index, and getIndex selects which stack is
 * current. setContainerView starts or reuses a child, records it on the current stack and swaps
 * its root view into the container. goBack pops an entry and stores its id in mNeedToFinish, so
 * the next setContainerView destroys it after its view has been removed. onCreate must run before
 * any stack is used, because it creates the SparseArray.
 */
package android.framework.context;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.assist.Assert;
import android.content.Intent;
import android.framework.annotation.InjectFinder;
import android.log.Log;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.Stack;

@Deprecated
public abstract class AbstractActivityGroup extends ActivityGroup
{

    public static final String TAG = "AbstractActivityGroup";


    /**
     * The show-animation values 0, 1 and 2 are exposed for subclasses. They are not read in this
     * class.
     */
    public static int SHOW_ANIMATION_NONE = 0;
    public static int SHOW_ANIMATION_ENTER = 1;
    public static int SHOW_ANIMATION_EXIT = 2;

    /**
     * Bundle key under which a generated child id is handed to the started activity.
     */
    public static final String PARAM_ACTIVITY_NAME = "activity_name";
    private ViewGroup mContainer;
    private String mSkinName;
    private LocalActivityManager mLocalActivityManager;
    /**
     * Id of a child waiting to be destroyed. It is consumed and cleared by the next
     * setContainerView call.
     */
    protected String mNeedToFinish;

    /**
     * Back stacks keyed by getKey(index). This field is null until onCreate runs, so
     * getActivityNameStack returns null before then.
     */
    private SparseArray<Stack<Entry>> mActivityNameStackArray;


    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mActivityNameStackArray = new SparseArray<Stack<Entry>>();
        enterAnimation();
    }
    
    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // InjectFinder.injectView runs after each content change, so it always works on the
        // current view hierarchy. The other setContentView overloads do the same.
        InjectFinder.injectView(this);
    }
    
    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        InjectFinder.injectView(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        InjectFinder.injectView(this);
    }
    
    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
    }
    


    @SuppressWarnings("deprecation")
    @Override
    public void finish()
    {
        super.finish();
        exitAnimation();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // The manager is fetched lazily here and in setContainerView, because the field has no
            // initializer. Pause failures are swallowed silently, unlike resume failures, which
            // are logged.
            if (mLocalActivityManager == null)
            {
                mLocalActivityManager = getLocalActivityManager();
            }
            // isFinishing() is forwarded so children are paused with the same finishing state as
            // the group.
            mLocalActivityManager.dispatchPause(isFinishing());
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            if (mLocalActivityManager == null)
            {
                mLocalActivityManager = getLocalActivityManager();
            }
            mLocalActivityManager.dispatchResume();
        }
        catch (Exception e)
        {
            Log.e(TAG, e);
        }
    }

    protected abstract ViewGroup getContainer();


    public void onInvalidateView(boolean isInvalidateTabView)
    {
    }


    /**
     * Subclasses override this to select the active stack. With the default 0, every stack
     * operation uses key 1000.
     */
    public int getIndex()
    {
        return 0;
    }
    

    public int getKey()
    {
        return getKey(getIndex());
    }
    

    public int getKey(int index)
    {
        return (1000 + index);
    }
    
    
    /**
     * Creates and stores an empty stack the first time a key is asked for. Callers therefore get
     * null only before onCreate.
     */
    public Stack<Entry> getActivityNameStack(int key)
    {
        Stack<Entry> activityNameStack = null;
        if (mActivityNameStackArray != null)
        {
            activityNameStack = mActivityNameStackArray.get(key);
            if (activityNameStack == null)
            {
                activityNameStack = new Stack<Entry>();
                mActivityNameStackArray.put(key, activityNameStack);
            }
        }
        return activityNameStack;
    }

    protected boolean isSkinChanged()
    {
        return false;
    }
    
    protected void notifySkinChanged()
    {
        mSkinName = "";
    }
    
   
    
    public String setContainerView(Class<? extends Activity> activityClazz, Bundle bundle,
            int flag)
    {
        return setContainerView(null, activityClazz, bundle, flag);
    }
    
    
    public String setContainerView(String activityName, Class<? extends Activity> activityClazz,
            Bundle bundle, int flag)
    {
        String containerActivityName = null;
        if (activityClazz != null)
        {
            if (TextUtils.isEmpty(activityName))
            {
                activityName = activityClazz.getName();
                // With FLAG_ACTIVITY_NEW_TASK the current time in milliseconds is appended to the
                // class name. Each launch then gets a distinct id, and so a separate child
                // instance and stack entry.
                if ((flag & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK)
                {
                    activityName += System.currentTimeMillis();
                }
                if (bundle != null)
                {
                    // The generated id is put into the bundle so the child can learn its own id.
                    bundle.putString(PARAM_ACTIVITY_NAME, activityName);
                }
            }

            // Only ids not already on the current stack are pushed. Redisplaying an existing entry
            // therefore does not grow the stack.
            if (!containsActivityName(activityName))
            {
                pushActivityName(activityName, activityClazz);
            }

            if (mLocalActivityManager == null)
            {
                mLocalActivityManager = getLocalActivityManager();
            }

            if (mContainer == null)
            {
                mContainer = getContainer();
            }
            // The old view is removed before the pending child is destroyed and the new one
            // started, so the container never holds a destroyed child's view.
            mContainer.removeAllViews();

            if (!TextUtils.isEmpty(mNeedToFinish))
            {
                removeActivityName(mNeedToFinish);
                ActivityGroupHelper.destroyActivity(mLocalActivityManager, mNeedToFinish, true);
                mNeedToFinish = null;
            }

            try
            {
                Intent intent = ActivityGroupHelper.createIntent(this, activityClazz, bundle);
                // Start failures are only logged at verbose level. The method then finds no
                // activity, adds no view and still returns the id.
                mLocalActivityManager.startActivity(activityName, intent);
            }
            catch (Throwable e)
            {
                Log.v(TAG, e);
            }

            Activity currentAct = mLocalActivityManager.getActivity(activityName);
            View showView = null;
            // A public getRootView() on the child takes precedence over its window decor view.
            if (hasGetRootViewMethod(currentAct))
            {
                showView = getRootView(currentAct);
            }
            else
            {
                if (currentAct != null)
                {
                    Window w = currentAct.getWindow();
                    if (w != null)
                    {
                        showView = w.getDecorView();
                    }
                }
            }

            if (showView != null)
            {
                mContainer.addView(showView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                mContainer.setFocusable(true);
                mContainer.requestFocus();
            }
            containerActivityName = activityName;
        }
        return containerActivityName;
    }


    private boolean containsActivityName(String activityName)
    {
        boolean contains = false;
        if (!TextUtils.isEmpty(activityName))
        {
            Stack<Entry> stack = getActivityNameStack(getKey());
            if (stack != null)
            {
                for (int i = 0, size = stack.size(); i < size; i++)
                {
                    Entry entry = stack.get(i);
                    if (activityName.equals(entry.key))
                    {
                        contains = true;
                        break;
                    }
                }
            }
        }
        return contains;
    }


    private void pushActivityName(String activityName, Class<? extends Activity> activityClazz)
    {
        if (!TextUtils.isEmpty(activityName))
        {
            Stack<Entry> stack = getActivityNameStack(getKey());
            if (stack != null)
            {
                Entry topEntry = null;
                if (!stack.isEmpty())
                {
                    // Compares against firstElement(), which is the bottom entry of the Stack, not
                    // the top.
                    topEntry = stack.firstElement();
                }
                if (topEntry == null || !activityName.equals(topEntry.key))
                {
                    stack.push(new Entry(activityName, activityClazz));
                }
            }
        }
    }


    /**
     * Removes only the first entry whose id matches, and searches only the stack of the current
     * key.
     */
    private boolean removeActivityName(String actName)
    {
        boolean delete = false;
        Stack<Entry> stack = getActivityNameStack(getKey());
        if (!TextUtils.isEmpty(actName) && stack != null && !stack.isEmpty())
        {
            for (int i = 0, size = stack.size(); i < size; i++)
            {
                Entry entry = stack.get(i);
                if (actName.equals(entry.key))
                {
                    stack.remove(i);
                    break;
                }
            }
        }
        return delete;
    }


    private boolean hasGetRootViewMethod(Activity activity)
    {
        boolean hasMethod = false;
        if (activity != null)
        {
            Class<?> clazz = activity.getClass();

            try
            {
                // getMethod finds only public methods, including inherited ones.
                // NoSuchMethodException is swallowed, so the result is false.
                Method method = clazz.getMethod("getRootView");
                if (method != null)
                {
                    hasMethod = true;
                }
            }
            catch (Exception e)
            {
            }
        }
        return hasMethod;
    }


    private View getRootView(Activity activity)
    {
        View rlMain = null;
        if (activity != null)
        {
            Class<?> clazz = activity.getClass();

            try
            {
                Method method = clazz.getMethod("getRootView");
                if (method != null)
                {
                    Object result = method.invoke(activity);
                    // Results that are not a View are ignored, leaving null.
                    if (result != null && result instanceof View)
                    {
                        rlMain = (View) result;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        return rlMain;
    }


    protected void peek()
    {
        Stack<Entry> stack = getActivityNameStack(getKey());
        if (stack != null && !stack.isEmpty())
        {
            setContainerView(stack.peek());
        }
    }


    /**
     * Needs at least two entries. For example, [A, B, C] pops C, marks C for destruction and shows
     * B, and C is destroyed inside that same setContainerView call.
     */
    protected void goBack()
    {
        Stack<Entry> stack = getActivityNameStack(getKey());
        if (canGoBack(stack))
        {
            Entry entry = stack.pop();
            if (entry != null)
            {
                mNeedToFinish = entry.key;
            }
            if (!stack.isEmpty())
            {
                setContainerView(stack.peek());
            }
        }
    }
    
    
    /**
     * The current top is marked for destruction without being popped, then the top of the stack
     * for index is shown. Nothing happens unless the current stack passes Assert.notEmpty.
     */
    protected void goBack(int index)
    {
        Stack<Entry> stack = getActivityNameStack(getKey());
        if(Assert.notEmpty(stack))
        {
            Entry entry = stack.peek();
            if(entry != null)
            {
                mNeedToFinish = entry.key;
            }
            stack = getActivityNameStack(getKey(index));
            if(Assert.notEmpty(stack))
            {
                setContainerView(stack.peek());
            }
        }
    }


    /**
     * Pops size − 1 entries and destroys each one immediately, keeping only the bottom entry,
     * which is then redisplayed. For example, [A, B, C] destroys C, then B, and shows A.
     */
    protected void clear()
    {
        Stack<Entry> stack = getActivityNameStack(getKey());
        if (stack != null)
        {
            int size = stack.size();
            if (size > 0)
            {
                for (int i = size - 1; i > 0; i--)
                {
                    Entry entry = stack.pop();
                    if (entry != null)
                    {
                        ActivityGroupHelper.destroyActivity(mLocalActivityManager, entry.key, true);
                    }
                }
                setContainerView(stack.firstElement());
            }
        }
    }


    /**
     * Redisplays an existing entry with a null bundle and flag 0, so the stored id is reused as
     * is. The view is then invalidated without the tab view.
     */
    private void setContainerView(Entry entry)
    {
        if (entry != null)
        {
            setContainerView(entry.key, entry.activityClazz, null, 0);
            onInvalidateView(false);
        }
    }


    protected boolean canGoBack()
    {
        return canGoBack(getActivityNameStack(getKey()));
    }
    
    
    /**
     * Unlike canGoBack(Stack), which needs more than one entry, this overload is true for any
     * stack of index that passes Assert.notEmpty.
     */
    protected boolean canGoBack(int index)
    {
        return Assert.notEmpty(getActivityNameStack(getKey(index)));
    }


    protected boolean canGoBack(Stack<Entry> stack)
    {
        return stack != null && stack.size() > 1;
    }
    
    
    /**
     * Empties the stack of index, destroying every child on it. Each id is also removed from the
     * stack of the current key. This reads the SparseArray directly, so it never creates a missing
     * stack.
     */
    protected void finish(int index)
    {
        if(Assert.notEmpty(mActivityNameStackArray))
        {
            Stack<Entry> stack = mActivityNameStackArray.get(getKey(index));
            if(Assert.notEmpty(stack))
            {
                while(!stack.isEmpty())
                {
                    Entry entry = stack.pop();
                    if(entry != null)
                    {
                        removeActivityName(entry.key);
                        ActivityGroupHelper.destroyActivity(mLocalActivityManager, entry.key, true);
                    }
                }
            }
        }
    }
    
    protected void enterAnimation()
    {

    }


    protected void exitAnimation()
    {

    }
    
    /**
     * Looks the child up by plain class name, so it matches only children started under the
     * default id without a time suffix. It relies on mLocalActivityManager having been fetched by
     * an earlier setContainerView, onPause or onResume.
     */
    protected boolean isActivityExit(Class<? extends Activity> activityClazz)
    {
        return mLocalActivityManager.getActivity(activityClazz.getName()) != null;
    }
    

    /**
     * Pairs the LocalActivityManager id with the class needed to rebuild the intent when the entry
     * is shown again.
     */
    public static class Entry
    {
        public Class<? extends Activity> activityClazz;
        public String key;


        public Entry(String key, Class<? extends Activity> activityClazz)
        {
            this.key = key;
            this.activityClazz = activityClazz;
        }
    }
}

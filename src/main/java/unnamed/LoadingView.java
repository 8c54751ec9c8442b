/*
 * Shows a loading indicator inside a caller's container, in a popup dialog, or as a dialog paired
 * with a failure view in the container, as chosen by DialogType. show() hides the container's
 * other children and records each one's visibility in a view tag, and dismiss() restores that
 * visibility. Failures are posted as messages to a Handler, so they can be delayed and then
 * cancelled by dismiss(). Clicking the failure layout runs the target object's
 * TrackEvent-annotated methods by reflection, passing them arguments stored in params. The
 * constructors, show, isShowing and dismiss must run on the main thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.wtsbxw.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadingView {
    /**
     * IMPLANT_DIALOG puts the loading view into the container. POP_DIALOG shows it in an
     * AlertDialog and has no failure view. PAPGELOAD_DIALOG shows a dialog while loading and puts
     * the failure view into the container.
     */
    public enum DialogType {
        IMPLANT_DIALOG, POP_DIALOG, PAPGELOAD_DIALOG
    }

    private LayoutInflater inflater;

    private View loadingView;

    private View failedLayout;

    private Context context;

    private ViewGroup container;

    private View failedView;

    private TextView titleView;

    private TextView failedText;

    private Object target;

    private DialogType mode;

    /**
     * The keys read here are "identity", "default_value" and TrackEvent event names. Each value is
     * used as the argument array of a reflective call.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    private AlertDialog dialog;

    /**
     * The no-argument Handler binds to the constructing thread's looper. Because the constructor
     * requires the main thread, failure messages are handled there even when scheduleFailure is
     * called from elsewhere.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0x100 is the failure message code that scheduleFailure sends and dismiss removes.
            if (msg.what == 0x100) {
                String reason = (String) msg.obj;
                showFailure(reason);
                // The retry listener is attached only once a failure has been shown. In POP_DIALOG
                // mode failedLayout is never inflated, so no listener is attached there.
                if (failedLayout != null) {
                    failedLayout.setOnClickListener(clickListener);
                }
            }
        }
    };

    /**
     * Handles the retry click: it drops the failure view, then calls the target's matching
     * TrackEvent methods from highest to lowest priority.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressWarnings({ "rawtypes", "unused", "unchecked" })
        @Override
        public void onClick(View v) {
            if (mode == DialogType.IMPLANT_DIALOG || mode == DialogType.PAPGELOAD_DIALOG) {
                container.removeView(failedView);
            }
            final Class<?> cls = target.getClass();
            // getDeclaredMethods covers only the target's own class, private methods included,
            // which is why setAccessible is needed. Annotated methods inherited from a superclass
            // are not found.
            Method[] methods = cls.getDeclaredMethods();
            List<Method> trackMethods = new ArrayList<Method>();
            for (Method ms : methods) {
                boolean isTrackEvent = ms.isAnnotationPresent(TrackEvent.class);
                if (isTrackEvent) {
                    trackMethods.add(ms);
                }
            }
            // Highest priority first
            Collections.sort(trackMethods, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return compareMethods((Method) a, (Method) b);
                }

                public int compareMethods(Method method1, Method method2) {
                    TrackEvent v1 = method1.getAnnotation(TrackEvent.class);
                    TrackEvent v2 = method2.getAnnotation(TrackEvent.class);
                    Integer priority1 = v1.priority();
                    Integer priority2 = v2.priority();
                    // The arguments are reversed, so the order is descending: for priorities 1 and
                    // 5, the method with 5 runs first.
                    return priority2.compareTo(priority1);
                }
            });
            for (Method me : trackMethods) {
                TrackEvent value = me.getAnnotation(TrackEvent.class);
                String identity = value.eventCode();
                // A method runs when its eventCode equals the stored "identity", or when no
                // identity is stored and its code is "default_id". For example, with no identity
                // stored, a method with "default_id" runs and one with "login" does not.
                if ((params.get("identity") == null && identity.equals("default_id")) || identity.equals(params.get("identity"))) {
                    String eventName = value.eventName();
                    // The eventName selects which params value becomes the argument array. A
                    // missing entry gives null, which Method.invoke accepts only for methods that
                    // take no parameters.
                    Object object = params.get(eventName);
                    try {
                        me.setAccessible(true);
                        me.invoke(target, (Object[]) object);
                    } catch (Exception ex) {
                        // A failing cast or call is printed, and the loop goes on to the next
                        // method.
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Used by the constructor, show, isShowing and dismiss. scheduleFailure has no check because
     * it only posts a message.
     */
    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException(new Throwable("Loading view must be called on the main thread."));
        }
    }

    public LoadingView(Context context) {
        // POP_DIALOG has no container or target, and none of its code paths touch either one.
        this(context, null, null, DialogType.POP_DIALOG);
    }

    public LoadingView(Context context, ViewGroup container, Object target) {
        this(context, container, target, DialogType.IMPLANT_DIALOG);
    }

    public LoadingView(Context context, ViewGroup container, Object target, DialogType mode) {
        this.context = context;
        this.container = container;
        this.target = target;
        this.mode = mode;
        checkMainThread();
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        if (mode == DialogType.IMPLANT_DIALOG) {
            loadingView = inflater.inflate(R.layout.loading_dialog, null);
            failedView = inflater.inflate(R.layout.loading_failed_layout, null);
            failedLayout = failedView.findViewById(R.id.load_faile_layout);
            failedText = (TextView) failedView.findViewById(R.id.failed_txt);
        } else if (mode == DialogType.POP_DIALOG) {
            loadingView = inflater.inflate(R.layout.pop_dialog, null);
        } else if (mode == DialogType.PAPGELOAD_DIALOG) {
            loadingView = inflater.inflate(R.layout.pop_dialog, null);
            failedView = inflater.inflate(R.layout.loading_failed_layout, null);
            failedLayout = failedView.findViewById(R.id.load_faile_layout);
            failedText = (TextView) failedView.findViewById(R.id.failed_txt);
        }
        // All modes read loading_title from loadingView, so both loading_dialog and pop_dialog
        // must contain that id.
        titleView = (TextView) loadingView.findViewById(R.id.loading_title);

        // Spins the image once every 1500 ms around its centre at a steady speed and without end.
        // It is started once here, and only for the pop_dialog layout.
        if (mode == DialogType.PAPGELOAD_DIALOG || mode == DialogType.POP_DIALOG) {
            ImageView imgview = (ImageView) loadingView.findViewById(R.id.img);
            RotateAnimation rotate = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1500);
            rotate.setRepeatCount(RotateAnimation.INFINITE);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            imgview.startAnimation(rotate);
        }
    }

    public void setDefaultValue(Object[] defaultValue) {
        // A TrackEvent method whose eventName is "default_value" receives this array as its
        // arguments on retry.
        params.put("default_value", defaultValue);
    }

    public void show(String title) {
        checkMainThread();
        if (mode == DialogType.IMPLANT_DIALOG || mode == DialogType.PAPGELOAD_DIALOG) {
            // Hide the container's children, remembering their previous visibility
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = container.getChildAt(i);
                // Skipping loadingView keeps a repeated show in IMPLANT_DIALOG mode from hiding
                // the loading view itself.
                if (childView == loadingView) {
                    continue;
                }
                // GONE children get no tag, so dismiss leaves them GONE. A VISIBLE child is tagged
                // VISIBLE, hidden, and made VISIBLE again on dismiss.
                if (childView.getVisibility() == View.VISIBLE) {
                    childView.setVisibility(View.GONE);
                    childView.setTag(R.id.loading_child_view_tags, View.VISIBLE);
                } else if (childView.getVisibility() == View.INVISIBLE) {
                    childView.setVisibility(View.GONE);
                    childView.setTag(R.id.loading_child_view_tags, View.INVISIBLE);
                }
            }
            if (mode == DialogType.IMPLANT_DIALOG) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Removing before adding keeps a repeated show from adding the view twice, since
                // adding a view that already has a parent throws. Adding it last also puts it
                // above the hidden children.
                container.removeView(loadingView);
                container.addView(loadingView, lp);
            }
        }
        if (mode == DialogType.POP_DIALOG || mode == DialogType.PAPGELOAD_DIALOG) {
            // A new dialog is made on each show; a dialog left from an earlier call is closed
            // first.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new AlertDialog.Builder(context, R.style.LoadingViewDialog).create();
            dialog.setCancelable(true);
            // The dialog can be closed with back but not by touching outside it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            // The window attributes are changed after show(). Alpha 0.6 draws the whole window at
            // 60% opacity.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            lp.alpha = 0.6f;
            window.setAttributes(lp);
            dialog.getWindow().setContentView(loadingView);
        }
        // A null or empty title hides the title view instead of showing blank text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        checkMainThread();
        // In this mode, showing means that loadingView is currently a child of the container.
        if (mode == DialogType.IMPLANT_DIALOG) {
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (container.getChildAt(i) == loadingView) {
                    return true;
                }
            }
            return false;
        }
        if (mode == DialogType.POP_DIALOG || mode == DialogType.PAPGELOAD_DIALOG) {
            if (dialog != null) {
                return dialog.isShowing();
            }
            // Before the first show no dialog exists, so the answer is false.
            return false;
        }
        return false;
    }

    private void showFailure(String failureString) {
        // Runs from the handler. An empty failureString leaves the text that failedText already
        // holds.
        if (mode == DialogType.POP_DIALOG) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (mode == DialogType.PAPGELOAD_DIALOG || mode == DialogType.IMPLANT_DIALOG) {
            if (mode == DialogType.IMPLANT_DIALOG) {
                container.removeView(loadingView);
                if (!TextUtils.isEmpty(failureString)) {
                    failedText.setText(failureString);
                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            if (!TextUtils.isEmpty(failureString)) {
                failedText.setText(failureString);
            }
            // Removes any view in the container that carries the failure layout id, so only one
            // failure view is shown.
            int chidCount = container.getChildCount();
            for (int i = 0; i < chidCount; i++) {
                View childView = container.getChildAt(i);
                if (childView != null && childView.getId() == R.id.load_faile_layout) {
                    container.removeViewAt(i);
                }
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            failedView.setVisibility(View.VISIBLE);
            // The failure view is added last at full size, over the children that show() hid.
            container.addView(failedView, params);
        }
    }

    /**
     * Posts failure message 0x100 carrying the text. A delay of zero or less still goes through
     * the message queue, so the failure appears on a later loop pass rather than during this call.
     */
    public void scheduleFailure(String failureString, long delay) {
        if (delay > 0) {
            Message msg = handler.obtainMessage();
            msg.obj = failureString;
            msg.what = 0x100;
            handler.sendMessageDelayed(msg, delay);
        } else {
            Message msg = handler.obtainMessage();
            msg.obj = failureString;
            msg.what = 0x100;
            handler.sendMessage(msg);
        }
    }

    public void showFailureDelayed(String failureString) {
        // This fixed delay gives dismiss one second in which it can cancel the failure.
        scheduleFailure(failureString, 1000);
    }

    public void dismiss() {
        checkMainThread();
        if (mode == DialogType.IMPLANT_DIALOG || mode == DialogType.PAPGELOAD_DIALOG) {
            if (mode == DialogType.IMPLANT_DIALOG) {
                container.removeView(loadingView);
            }
            // Dropping queued failure messages stops a scheduled failure from appearing after
            // dismissal.
            handler.removeMessages(0x100);
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = container.getChildAt(i);
                if (childView != null && childView.getId() == R.id.load_faile_layout) {
                    container.removeViewAt(i);
                }
            }
            container.removeView(failedView);
            // Restore the visibility remembered in show()
            for (int i = 0; i < container.getChildCount(); i++) {
                View childView = container.getChildAt(i);
                if (childView.getTag(R.id.loading_child_view_tags) instanceof Integer && ((Integer) childView.getTag(R.id.loading_child_view_tags)) == View.INVISIBLE) {
                    childView.setVisibility(View.INVISIBLE);
                } else if (childView.getTag(R.id.loading_child_view_tags) instanceof Integer && ((Integer) childView.getTag(R.id.loading_child_view_tags)) == View.VISIBLE) {
                    childView.setVisibility(View.VISIBLE);
                }
                // The tag is cleared on every child so that the next show records fresh state.
                // Untagged children keep their current visibility.
                childView.setTag(R.id.loading_child_view_tags, null);
            }
        }
        if (mode == DialogType.POP_DIALOG || mode == DialogType.PAPGELOAD_DIALOG) {
            // dialog is created only in show(), so it may still be null in these modes.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}

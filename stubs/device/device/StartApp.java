// The start under Robolectric, which stands in for the device here: grants the app's
// permissions, starts its launcher activity as Android does, lets the sounds load and prints the
// names that the list shows. Run by the README's start command.
package device;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.grantAll();
        Activity activity = Device.launch().get();
        int listId = activity.getResources().getIdentifier("recyclerView", "id", activity.getPackageName());
        RecyclerView list = activity.findViewById(listId);
        Device.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        System.out.println("The list shows:");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Under Robolectric's paused main looper, the layout that scrollToPosition asks for
            // runs only when idled. Without it, findViewByPosition could give null and nothing
            // would print for that row.
            shadowOf(Looper.getMainLooper()).idle();
            printTexts(list.getLayoutManager().findViewByPosition(i));
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

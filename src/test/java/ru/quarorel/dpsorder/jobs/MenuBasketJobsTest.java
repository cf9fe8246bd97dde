/*
 * Drives the app's menu and basket screens under Robolectric, with TestBackend serving the data.
 * Before each test, brandChosen repeats what the app does before the main screen opens: it loads
 * settings, picks a brand, signs in anonymously and fetches promotions. Tests then open
 * ActivityMain_ through openMain and reach dishes, cards, the drawer and the basket by clicking
 * views the way a user would. Helpers such as row, rows, started and idle make the work that
 * clicks post to the main looper settle before anything is asserted. The BasketModel singleton is
 * shared by every test and is emptied in choose.
 */
package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityPDF_;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.ActivityWebView_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.dialogs.DialogAddIngredients_;
import ru.quarorel.dpsorder.dialogs.DialogImage_;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides_;
import ru.quarorel.dpsorder.fragments.FragmentBrandMenu_;
import ru.quarorel.dpsorder.fragments.FragmentMainPage_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.model.MenuModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.utils.FragmentOfMenu;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * The menu and basket jobs, each from the main screen that the splash opens once a brand
 * is chosen, against the shop backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuBasketJobsTest {

    /**
     * Menu item ids of three dishes in TestBackend's menu, used to build and look up basket
     * products.
     */
    private static final int MARGHERITA = 101, PEPPERONI = 102, MORS = 111;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One BasketModel instance for the whole process, so items left by one test would leak into
     * the next unless choose clears them.
     */
    private final BasketModel basket = BasketModel.getInstance();

    /** What the brand list, its sign-in and the splash have done before they open the main screen. */
    @Before
    public void brandChosen() {
        // The menu data must be in place before any request below, since each one reads from
        // TestBackend.
        TestBackend.menuLoaded();
        RequestManager requests = RequestManager.getInstance();
        requests.getAppSettings();
        choose("Берёзка");
        Settings.setCity(1, "Москва");
        // The key returned by the anonymous sign-in is stored before the promotions request, so
        // that request runs as that user.
        Settings.setApiKey(requests.signInAsAnonym().api_key);
        Settings.setAnonymous(true);
        requests.getPromotionsForUserFromServer();
    }

    /**
     * Sets the brand whose name matches exactly; if several match the last one wins, and if none
     * match the brand already in Settings stays. Either way the basket is emptied and the
     * restaurants are reloaded.
     */
    private void choose(String name) {
        for (Brand brand : RequestManager.getInstance().getBrands()) {
            if (brand.name.equals(name)) Settings.setBrand(brand);
        }
        basket.clearBasket();
        RequestManager.getInstance().getRestaurants();
    }

    private ActivityMain_ openMain() throws Exception {
        // setup() carries the activity through create, start and resume; loading the menu finishes
        // later, so the method waits on main.loaded.
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class, ActivityMain_.intent(context).get()).setup().get();
        waitFor(() -> main.loaded);
        return main;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the work queued on the main looper while the screen starts, so its views are filled
        // before the caller reads them.
        idle();
        return activity;
    }

    private static RecyclerView dishes(ActivityMain_ main) throws Exception {
        RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.list);
        // The adapter is attached and filled after the page loads its data, so this waits until at
        // least one row exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row at a position of a list as it is on screen, scrolled to. */
    private static View row(RecyclerView list, int position) {
        // The holder only exists once the list has laid out the row, so the scroll is followed by
        // idle(); without it findViewHolderForAdapterPosition returns null here.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts the rows of the dish list show: category headers and dish names. */
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is built and bound off screen instead of read from the laid-out list, so
            // rows that would be off screen are counted too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.header);
            // Header rows carry R.id.header and dish rows carry R.id.pizzaName; a row with neither
            // would throw on the next line.
            if (text == null) text = holder.itemView.findViewById(R.id.pizzaName);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Picks a category in the right drawer, opened from the toolbar as the user does. */
    private static void pickCategory(ActivityMain_ main, String name) {
        // Tapping the toolbar item fills the drawer's adapter before the loop reads its groups.
        shadowOf(main).clickMenuItem(R.id.category);
        ExpandableListView categories = main.findViewById(R.id.right_drawer);
        for (int i = 0; i < categories.getExpandableListAdapter().getGroupCount(); i++) {
            if (((MenuCategory) categories.getExpandableListAdapter().getGroup(i)).getName().equals(name)) {
                // The group index is passed as both the position and the id; if no group has the
                // name, nothing is clicked and the category stays the same.
                categories.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Takes the oldest activity start still queued, so each call checks the next screen the
        // code launched, in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The brand's dishes under their categories, a jump to a category from the right drawer, the promotion carousel. */
    @Test
    public void menuByCategory() throws Exception {
        ActivityMain_ main = openMain();
        FragmentMainPage_ page = (FragmentMainPage_) main.getCurrentFragment();
        RecyclerView list = dishes(main);
        // Headers and dishes share one list, so the positions are 0 header, 1 MARGHERITA, 2
        // PEPPERONI, 3 header, 4 MORS; the other tests use these positions.
        assertEquals(Arrays.asList("Пицца", "Маргарита", "Пепперони", "Напитки", "Морс клюквенный"), rows(list));

        pickCategory(main, "Напитки");
        assertEquals("Напитки", page.getCurrentMenuCategory().getName());

        RecyclerView carousel = page.getView().findViewById(R.id.recycle_picker);
        // The carousel has one card per promotion that brandChosen fetched, so the count is
        // compared with the saved list.
        assertEquals(RequestManager.getInstance().getSavedActions().size(), carousel.getAdapter().getItemCount());
        assertEquals("Скидка 10% на заказ от 1000 ₽", text(row(carousel, 0), R.id.info_text));
    }

    /** The typed name narrows the list; a found dish's card pages through the found dishes only. */
    @Test
    public void searchDishes() throws Exception {
        ActivityMain_ main = openMain();
        RecyclerView list = dishes(main);
        EditText search = main.getCurrentFragment().getView().findViewById(R.id.search);
        // The lower-case query still finds the capitalised dish, so the match ignores case; its
        // category header stays above it.
        search.setText("морс");
        waitFor(() -> rows(list).equals(Arrays.asList("Напитки", "Морс клюквенный")));

        // After filtering, the dish is at position 1, right under its header.
        row(list, 1).findViewById(R.id.info_la).performClick();
        Intent card = started(main, ActivityProductInfo_.class);
        assertEquals("морс", card.getStringExtra("searchText"));
        ActivityProductInfo_ info = open(ActivityProductInfo_.class, card);
        // The card gets the query through the searchText extra and pages through the one found
        // dish rather than the whole menu.
        assertEquals(1, ((ViewPager) info.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** A heart keeps a dish among the favourites, which their category lists alone. */
    @Test
    public void favouriteDishes() throws Exception {
        ActivityMain_ main = openMain();
        RecyclerView list = dishes(main);
        // Position 2 is PEPPERONI, per the row layout checked in menuByCategory.
        View pepperoni = row(list, 2);
        pepperoni.findViewById(R.id.imageLike).performClick();
        assertTrue(Settings.getIsFavorite(PEPPERONI));
        assertEquals(View.VISIBLE, pepperoni.findViewById(R.id.fav_icon).getVisibility());

        pickCategory(main, "Избранное");
        // The favourites view keeps the header of each category that holds a favourite, here only
        // the pizza one.
        waitFor(() -> rows(list).equals(Arrays.asList("Пицца", "Пепперони")));
        // Taken out of the favourites while they are shown, it leaves them.
        row(list, 1).findViewById(R.id.imageLike).performClick();
        // With its one dish removed, the favourites list is empty and the page shows its empty
        // layout.
        waitFor(() -> main.getCurrentFragment().getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertFalse(Settings.getIsFavorite(PEPPERONI));
    }

    private ActivityProductInfo_ openCard(ActivityMain_ main, int position) throws Exception {
        // The card opens from the row's info area, not the price area, which adds to the basket.
        row(dishes(main), position).findViewById(R.id.info_la).performClick();
        return open(ActivityProductInfo_.class, started(main, ActivityProductInfo_.class));
    }

    /** The zoomed photo that the dish card shows, or null. */
    private static DialogImage_ zoomed(ActivityProductInfo_ info) {
        for (Fragment shown : info.getSupportFragmentManager().getFragments()) {
            // Only a fragment that is still added counts, so a dismissed dialog that the manager
            // still lists reads as null.
            if (shown instanceof DialogImage_ && shown.isAdded()) return (DialogImage_) shown;
        }
        return null;
    }

    /** A dish card from the list, its photo zoomed more than once, the others by swiping, and its "try also" dish. */
    @Test
    public void dishCard() throws Exception {
        ActivityProductInfo_ info = openCard(openMain(), 1);
        ViewPager pager = info.findViewById(R.id.pager);
        // Position 1 opens MARGHERITA; the pager holds all three menu dishes, with the card at
        // that dish.
        assertEquals(3, pager.getAdapter().getCount());
        View page = info.getCurrentFragmentProductInfo().getView();
        assertEquals("Маргарита", text(page, R.id.title_pizza));
        assertEquals("Пицца", text(page, R.id.header));
        // left_text is the dish suggested as "try also", which is the drink here.
        assertEquals("Морс клюквенный", text(page, R.id.left_text));
        // Two rounds check that the zoom opens again after a tap on the photo has closed it.
        for (int i = 0; i < 2; i++) {
            page.findViewById(R.id.image_open_layout).performClick();
            idle();
            zoomed(info).getView().findViewById(R.id.image).performClick();
            idle();
            assertEquals(null, zoomed(info));
        }

        // Following the suggestion moves the pager to the suggested dish instead of opening a new
        // card.
        page.findViewById(R.id.left_layout).performClick();
        idle();
        assertEquals("Морс клюквенный", text(info.getCurrentFragmentProductInfo().getView(), R.id.title_pizza));
        // Back goes to the dish the suggestion came from, then closes the card.
        info.onBackPressed();
        // The first back returns to page 0, the dish the suggestion came from, and leaves the card
        // open.
        assertEquals(0, pager.getCurrentItem());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    /** A dish is shared as its picture's address and its description. */
    @Test
    public void shareDish() throws Exception {
        ActivityProductInfo_ info = openCard(openMain(), 1);
        info.getCurrentFragmentProductInfo().getView().findViewById(R.id.share).performClick();
        // The share button starts a chooser; the SEND intent is wrapped inside it as EXTRA_INTENT.
        Intent send = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the picture's address, a line break, then the dish description.
        assertEquals("https://shop.example/media/dish101.png\nТоматы, моцарелла, базилик", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A brand without delivery opens its PDF menu and its menu link from the drawer's menu entry. */
    @Test
    public void pdfAndWebMenu() throws Exception {
        // Picking a second brand replaces the one chosen in brandChosen and empties the basket
        // again.
        choose("Причал");
        ActivityMain_ main = openMain();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The entries below the drawer's header row, then a blank row.
        ListAdapter entries = ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
        // The last entry is the blank row, so the loop stops before it.
        for (int i = 0; i < entries.getCount() - 1; i++) {
            if (((MenuModel) entries.getItem(i)).fragment == FragmentOfMenu.MENU) {
                // ListView positions count the header rows, so the header count is added to the
                // entry's index; the id argument stays the plain index.
                drawer.performItemClick(null, i + drawer.getHeaderViewsCount(), i);
            }
        }
        idle();
        Fragment menus = main.getCurrentFragment();
        assertTrue(menus instanceof FragmentBrandMenu_);
        ListView list = menus.getView().findViewById(R.id.list);
        // Row 0 of the brand's menus is its PDF and row 1 is its web link.
        list.performItemClick(null, 0, 0);
        Intent pdf = started(main, ActivityPDF_.class);
        // The PDF address is built on TestBackend's server, so opening the viewer can be checked
        // by the request it makes.
        assertEquals(TestBackend.server().url() + "/media/menu3.pdf", pdf.getStringExtra("url"));
        open(ActivityPDF_.class, pdf);
        // The viewer downloads the file once it opens, so this waits for the GET request to be
        // logged.
        waitFor(() -> TestBackend.server().paths().contains("GET /media/menu3.pdf"));

        list.performItemClick(null, 1, 1);
        assertEquals("https://prichal.example/wine", started(main, ActivityWebView_.class).getStringExtra("url"));
    }

    /** A dish goes into the basket from the list's price and counter, and more from its card. */
    @Test
    public void addDishFromListAndCard() throws Exception {
        ActivityMain_ main = openMain();
        // Position 4 is MORS, the only dish here that goes straight into the basket from the list.
        View mors = row(dishes(main), 4);
        mors.findViewById(R.id.price_conteiner).performClick();
        idle();
        assertEquals(1, basket.getProductCount(new BasketProductModel(MORS)));
        // After the first add, the price turns into a counter that shows the count in the basket.
        assertEquals(View.VISIBLE, mors.findViewById(R.id.countLayout).getVisibility());
        mors.findViewById(R.id.plus).performClick();
        assertEquals("2", text(mors, R.id.count));

        ActivityProductInfo_ info = openCard(main, 4);
        View card = info.getCurrentFragmentProductInfo().getView();
        card.findViewById(R.id.plus).performClick();
        card.findViewById(R.id.into_busket).performClick();
        // One from the price, one from the list's plus, then the card's plus and add make four;
        // the basket only holds MORS, since brandChosen emptied it.
        assertEquals(4, basket.getProductCount(new BasketProductModel(MORS)));
        assertEquals(480.0, basket.getTotal(), 0.001);
    }

    /** A dish with sizes, cooking options and ingredients is put together in its dialog. */
    @Test
    public void addConfiguredDish() throws Exception {
        ActivityMain_ main = openMain();
        // Tapping MARGHERITA's price opens the dialog for configuring it instead of adding the
        // dish right away.
        row(dishes(main), 1).findViewById(R.id.price_conteiner).performClick();
        idle();
        // The dialog is found among the activity's fragments; if it never opened, dialog stays
        // null and the next line throws.
        DialogAddIngredients_ dialog = null;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof DialogAddIngredients_) dialog = (DialogAddIngredients_) shown;
        }
        View view = dialog.getView();
        ((ViewGroup) view.findViewById(R.id.sizes_layout)).getChildAt(1).performClick();
        ((ViewGroup) view.findViewById(R.id.variants_list_layout)).getChildAt(1).performClick();
        ((ViewGroup) view.findViewById(R.id.ingredients_list_layout)).getChildAt(1).performClick();
        // The second size, second cooking option and second ingredient are picked, and the
        // button's label shows the price that results.
        assertTrue(text(view, R.id.into_busket).contains("680"));
        view.findViewById(R.id.into_busket).performClick();

        BasketProductModel pizza = basket.getProducts().get(0);
        assertEquals(MARGHERITA, pizza.getMenuItemId());
        // The picks are stored as ids: 1012 for the size, 2 for the cooking option and 502 for the
        // ingredient, with the total matching the button's 680.
        assertEquals(Integer.valueOf(1012), pizza.getMenuItemOptionId());
        assertEquals(Integer.valueOf(2), pizza.getCookingOptionId());
        assertEquals(502, pizza.getIngredientsIds().get(0).getId());
        assertEquals(680.0, basket.getTotal(), 0.001);
    }

    private ActivityBasket_ openBasket(ActivityMain_ main) {
        // The toolbar menu is rebuilt and the looper run so that the basket item and its action
        // view exist before the click.
        main.invalidateOptionsMenu();
        idle();
        shadowOf(main).getOptionsMenu().findItem(R.id.card).getActionView().performClick();
        // The basket starts for a result, so it is read from the for-result queue and not from
        // getNextStartedActivity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityBasket_.class.getName(), intent.getComponent().getClassName());
        return open(ActivityBasket_.class, intent);
    }

    /** The basket from the toolbar: its rows, an ingredient taken off, a "don't forget" dish added, all cleared. */
    @Test
    public void reviewAndEditBasket() throws Exception {
        ActivityMain_ main = openMain();
        BasketProductModel pizza = new BasketProductModel(PEPPERONI);
        pizza.setCount(1);
        pizza.addIngredientId(501);
        // The product goes straight into the model before the basket screen opens, so the screen
        // shows it without anything being clicked on the list.
        basket.addProduct(pizza);
        ActivityBasket_ screen = openBasket(main);
        ListView list = screen.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Пепперони", text(row, R.id.pizzaName));
        // PEPPERONI with ingredient 501 comes to 600.
        assertEquals(600.0, basket.getTotal(), 0.001);

        ((ViewGroup) row.findViewById(R.id.addIngridients)).getChildAt(0).findViewById(R.id.ingr_remove).performClick();
        // Removing the row's only added ingredient lowers the total by 50, to 550.
        assertEquals(550.0, basket.getTotal(), 0.001);
        // The "don't forget" dishes below the rows.
        View mors = list.getAdapter().getView(1, null, list).findViewById(R.id.mainLayoutAdditionalItem);
        mors.performClick();
        // Footer views are subtracted so that only the two product rows are counted: PEPPERONI and
        // the MORS that was just added.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.clearBasket, 0);
        // Clearing goes through a confirmation dialog; the basket empties only after its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(basket.isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    /** Opens the basket over one dish and, from its picker, the page of the 20% Pepperoni promotion. */
    private ActivityBasket_ openPepperoniPromotion(int dish) throws Exception {
        ActivityMain_ main = openMain();
        // The dish sets which case is tested: with PEPPERONI the basket meets the promotion's
        // conditions, with MARGHERITA it doesn't.
        BasketProductModel pizza = new BasketProductModel(dish);
        pizza.setCount(1);
        basket.addProduct(pizza);
        ActivityBasket_ screen = openBasket(main);
        RecyclerView picker = screen.findViewById(R.id.recycle_picker);
        waitFor(() -> picker.getAdapter() != null);
        int position = -1;
        for (int i = 0; i < picker.getAdapter().getItemCount(); i++) {
            // position keeps the last card whose text matches; if none matches it stays -1 and
            // row() fails on it.
            if (text(row(picker, i), R.id.info_text).equals("Пепперони со скидкой 20%")) position = i;
        }
        row(picker, position).findViewById(R.id.card_view).performClick();
        idle();
        assertTrue(screen.getCurrentFragment() instanceof FragmentActionSlides_);
        assertEquals("Пепперони со скидкой 20%", text(promotionPage(screen), R.id.title));
        return screen;
    }

    /** The promotion page that the basket shows. */
    private static View promotionPage(ActivityBasket_ screen) {
        ViewPager pages = screen.getCurrentFragment().getView().findViewById(R.id.main_pager);
        // Reads the fragment the pager's adapter gives for its current index and returns that
        // fragment's view.
        return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
    }

    /** A promotion picked in the basket and added to it from its page. */
    @Test
    public void addPromotionInBasket() throws Exception {
        ActivityBasket_ screen = openPepperoniPromotion(PEPPERONI);
        TextView button = promotionPage(screen).findViewById(R.id.btn_conditions);
        // The button is labelled as an add button because the basket already holds PEPPERONI.
        assertEquals(context.getString(R.string.action_button_add), button.getText().toString());
        button.performClick();
        // hasPromotion is checked with id 2 once the button has been clicked.
        assertTrue(basket.hasPromotion(2));
        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.utils_promotion_added), shadowOf(added).getMessage().toString());
        // Its OK closes the promotion pages, back to the basket.
        added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FragmentActionSlides_));
    }

    /** A promotion whose conditions the basket doesn't meet only sends back to the menu: the basket closes, no other screen opens. */
    @Test
    public void unavailablePromotionInBasketGoesToTheMenu() throws Exception {
        ActivityBasket_ screen = openPepperoniPromotion(MARGHERITA);
        TextView button = promotionPage(screen).findViewById(R.id.btn_conditions);
        // The button offers a way back to the menu instead, since the basket holds only
        // MARGHERITA.
        assertEquals(context.getString(R.string.action_to_menu), button.getText().toString());
        // Starts queued while the basket opened are dropped, so the last check sees only what the
        // button starts.
        shadowOf(screen).clearNextStartedActivities();
        button.performClick();
        idle();
        assertTrue(screen.isFinishing());
        // The basket finishes with RESULT_OK and starts nothing, handing control back to the main
        // screen that opened it for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}

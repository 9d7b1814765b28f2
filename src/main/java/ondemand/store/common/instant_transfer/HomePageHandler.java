/*
 * Navigation callbacks a host activity offers its screens; ChangeLanguage calls LoadAgain after
 * storing a new language.
 */
package ondemand.store.common.instant_transfer;

public interface HomePageHandler {
    void LoadCoupons();
    void LoadOrderList();
    void LoadAgain();
    void LoadDashboard();
    void LoadChangePassword();
    void LoadEditStore();
    void LoadCategory();
    void LoadProducts();
    void LoadOptions();
    void LoadMessagePanelList();
}

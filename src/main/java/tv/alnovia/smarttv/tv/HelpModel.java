package tv.alnovia.smarttv.tv;

/**
 * The service's help: a title and an HTML page, both empty until the help arrives.
 */
public class HelpModel {
    private String mTitle = "";
    private String mPage = "";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPage() {
        return mPage;
    }

    public void setPage(String page) {
        mPage = page;
    }
}

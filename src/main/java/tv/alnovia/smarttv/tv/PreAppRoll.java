/*
 * Carries the pre-roll URL received from the server, starting as an empty string.
 */
package tv.alnovia.smarttv.tv;

public class PreAppRoll {
    private String mUrl;

    public PreAppRoll(){
        mUrl="";
    }

    public String getUrl(){
        return mUrl;
    }

    public void setUrl(String url){
        mUrl=url;
    }
}

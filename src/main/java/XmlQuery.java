/*
 * Contract for a titled, described query exposing its HTTP request, response and body text, issued
 * on demand, with a widget tied to a Listener.
 */
import java.awt.Component;
import java.io.IOException;

public interface XmlQuery {
    public String getTitle();
    public String getDescription();

    public String getHttpRequest();
    public String getHttpResponse();
    public String getHttpBody();

    public void issueRequest() throws IOException, SecurityException;

    public Component createWidget(Listener delegate);

    public interface Listener{
        public void finished(XmlQuery sender);
    }
}

/*
 * Contract for a query whose issueRequest can fail with malformed-URL, JAX-RPC service or RMI
 * remote errors; it takes named string parameters and offers getResult and an AWT widget tied to a
 * Listener.
 */
import java.awt.Component;
import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public interface SoapQuery{
    public Object issueRequest() throws MalformedURLException, javax.xml.rpc.ServiceException, java.rmi.RemoteException;

    public Object getResult();

    public Parameter[] getParameters();
    public void setParameter(String name, String value);
    public void setParameters(Parameter[] newValues);

    public Component createWidget(Listener delegate);

    public interface Listener{
        public void finished(SoapQuery sender);
    }

    /**
     * Name/value pair with no setters; its protected fields can still be changed by subclasses.
     */
    public static class Parameter{
        protected String value;
        protected String name;

        public Parameter(String name, String value){
            this.name = name; this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

    }
}

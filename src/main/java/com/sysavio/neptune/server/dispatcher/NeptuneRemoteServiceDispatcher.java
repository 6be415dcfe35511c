/*
 * Serves GWT-RPC calls for many services from one servlet. init loads every NeptuneRemoteService
 * through ServiceProviders and keys it by its normalized relative path. processCall picks the
 * service whose path ends the request URI, decodes the payload against that service's
 * implementation, hands it the HTTP session and invokes the method. service wraps each request so
 * that getRequest and ThreadLocalRequestStore both hold it for the length of the call, and puts
 * the store's former value back afterwards; a console without a serialization policy file gets
 * NO_POLICY_FILE.
 */
package com.sysavio.neptune.server.dispatcher;

import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.RpcTokenException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.LegacySerializationPolicy;
import com.sysavio.neptune.util.ServiceProviders;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * The one GWT-RPC servlet of the console. Every NeptuneRemoteService implementation listed in
 * META-INF/services/com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService is
 * served under its relative path ("service/..."): a call goes to the service whose path ends
 * the request URI.
 */
public class NeptuneRemoteServiceDispatcher extends RemoteServiceServlet {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(NeptuneRemoteServiceDispatcher.class);

    /**
     * Set and removed in service, so it holds a request only while this thread is serving that
     * call.
     */
    private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

    /**
     * The policy of a call whose console left no policy file: GWT's legacy policy, which lets
     * answers hold only IsSerializable types, widened for answers to Serializable types (the
     * services' NeptuneException), as the policy of a compiled console allows them.
     */
    private static final SerializationPolicy NO_POLICY_FILE = new SerializationPolicy() {
        // Every check delegates to GWT's legacy policy except validateSerialize below.
        private final SerializationPolicy legacy = LegacySerializationPolicy.getInstance();

        @Override
        public boolean shouldDeserializeFields(Class<?> clazz) {
            return legacy.shouldDeserializeFields(clazz);
        }

        @Override
        public boolean shouldSerializeFields(Class<?> clazz) {
            return legacy.shouldSerializeFields(clazz);
        }

        @Override
        public void validateDeserialize(Class<?> clazz) throws SerializationException {
            legacy.validateDeserialize(clazz);
        }

        @Override
        public void validateSerialize(Class<?> clazz) throws SerializationException {
            // Serializable types skip the legacy check altogether; any other type still has to
            // pass it.
            if (!Serializable.class.isAssignableFrom(clazz)) {
                legacy.validateSerialize(clazz);
            }
        }
    };

    /**
     * Keys have no leading or trailing slashes; a ConcurrentHashMap lets register add entries
     * while findService iterates.
     */
    private final Map<String, NeptuneRemoteService> services = new ConcurrentHashMap<String, NeptuneRemoteService>();

    /**
     * @return the request that the current thread serves, or null outside a call
     */
    public static HttpServletRequest getRequest() {
        return currentRequest.get();
    }

    @Override
    public void init() throws ServletException {
        super.init();
        // Services whose normalized paths are equal replace one another in load order, so the last
        // one loaded serves that path.
        for (NeptuneRemoteService service : ServiceProviders.load(NeptuneRemoteService.class)) {
            register(service);
        }
        logger.info("Serving " + services.size() + " remote services: " + services.keySet());
    }

    /**
     * Serves the service under its relative path, replacing the one served there before.
     */
    public void register(NeptuneRemoteService service) {
        String path = normalize(service.getRelativePath());
        // put returns the service served at that path before; registering the same instance again
        // logs nothing.
        NeptuneRemoteService former = services.put(path, service);
        if (former != null && former != service) {
            logger.warn("Remote service path " + path + " served by " + service.getClass().getName()
                    + " instead of " + former.getClass().getName());
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The store's existing request is kept so that the finally block can restore it rather
        // than clear it.
        HttpServletRequest former = ThreadLocalRequestStore.getInstance().getStore().get();
        currentRequest.set(request);
        ThreadLocalRequestStore.getInstance().getStore().set(request);
        try {
            super.service(request, response);
        } finally {
            // Cleanup in finally runs even when the call throws, so the thread does not keep this
            // request once the call is over.
            currentRequest.remove();
            if (former == null) {
                ThreadLocalRequestStore.getInstance().getStore().remove();
            } else {
                ThreadLocalRequestStore.getInstance().getStore().set(former);
            }
        }
    }

    @Override
    public String processCall(String payload) throws SerializationException {
        // getThreadLocalRequest is the request RemoteServiceServlet holds for this call; null
        // there also leads to the failure below.
        NeptuneRemoteService service = findService(getThreadLocalRequest());
        if (service == null) {
            String uri = getThreadLocalRequest() == null ? null : getThreadLocalRequest().getRequestURI();
            logger.warn("No remote service serves " + uri);
            // An unknown path is answered as a GWT failure payload, not an HTTP error, so the
            // client's callback receives an IncompatibleRemoteServiceException.
            return RPC.encodeResponseForFailure(null,
                    new IncompatibleRemoteServiceException("No remote service serves " + uri));
        }
        try {
            // Decoding against the service's implementation class checks that the called method
            // belongs to it; this servlet is passed as policy provider, so
            // doGetSerializationPolicy below decides the policy.
            RPCRequest rpcRequest = RPC.decodeRequest(payload, service.getServiceImplementation(), this);
            onAfterRequestDeserialized(rpcRequest);
            // The session is set on the one shared service instance for this path, after decoding
            // has succeeded and just before the method is invoked.
            passSession(service, getThreadLocalRequest());
            return RPC.invokeAndEncodeResponse(service, rpcRequest.getMethod(), rpcRequest.getParameters(),
                    rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
        } catch (IncompatibleRemoteServiceException ex) {
            logger.warn("An IncompatibleRemoteServiceException was thrown while processing this call.", ex);
            return RPC.encodeResponseForFailure(null, ex);
        } catch (RpcTokenException ex) {
            logger.warn("An RpcTokenException was thrown while processing this call.", ex);
            return RPC.encodeResponseForFailure(null, ex);
        }
    }

    /**
     * Hands the caller's HTTP session to a service that declares a public setHttpSession(HttpSession).
     */
    private static void passSession(NeptuneRemoteService service, HttpServletRequest request) {
        Method setter;
        try {
            // Looked up on each call; a service without a public setHttpSession(HttpSession) is
            // left alone.
            setter = service.getClass().getMethod("setHttpSession", HttpSession.class);
        } catch (NoSuchMethodException e) {
            return;
        }
        try {
            // getSession() creates a session when the caller has none, so the setter always
            // receives one.
            setter.invoke(service, request.getSession());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot pass the session to " + service.getClass().getName(), e);
        } catch (InvocationTargetException e) {
            // The setter's own exception, not the reflection wrapper, becomes the cause.
            throw new IllegalStateException("Cannot pass the session to " + service.getClass().getName(),
                    e.getCause());
        }
    }

    @Override
    protected SerializationPolicy doGetSerializationPolicy(HttpServletRequest request, String moduleBaseURL,
            String strongName) {
        // The superclass loads the policy file for this module base URL and strong name; null
        // means it found none.
        SerializationPolicy policy = super.doGetSerializationPolicy(request, moduleBaseURL, strongName);
        return policy != null ? policy : NO_POLICY_FILE;
    }

    private NeptuneRemoteService findService(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        // The URI gets the same normalization as the keys, so slashes at either end do not stop a
        // match.
        String uri = normalize(request.getRequestURI());
        NeptuneRemoteService best = null;
        int bestLength = -1;
        for (Map.Entry<String, NeptuneRemoteService> entry : services.entrySet()) {
            String path = entry.getKey();
            // A path matches when it equals the URI or ends it after a slash: service/user matches
            // /console/service/user but not /console/service/superuser. Among matches the longest
            // path wins, so for /x/service/a/b the path service/a/b beats b.
            if ((uri.equals(path) || uri.endsWith("/" + path)) && path.length() > bestLength) {
                best = entry.getValue();
                bestLength = path.length();
            }
        }
        return best;
    }

    private static String normalize(String path) {
        // Null becomes an empty string, and all leading and trailing slashes are stripped, so
        // /service/user/ and service/user give the same key.
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}

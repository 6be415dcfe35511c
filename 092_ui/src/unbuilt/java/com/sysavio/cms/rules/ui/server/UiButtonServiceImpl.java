/*
 * Serves a GWT remote call that runs rules through an execution handler and returns each result as
 * text. The servlet reports its relative path and its implementation class through the
 * NeptuneRemoteService methods.
 */
package com.sysavio.cms.rules.ui.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.ui.client.UiButtonService;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

public class UiButtonServiceImpl extends RemoteServiceServlet implements UiButtonService,NeptuneRemoteService {
	
	private static final long serialVersionUID = 5721681489480462448L;
	
	public String getRelativePath() {
		return "service/rules/uiButtonService";
	}

	public Class<?> getServiceImplementation() {
		// Returns the runtime class, so a subclass reports its own type.
		return this.getClass();
	}
	
	/**
	 * Looked up by the name "cms/EventHandler/local" when each servlet instance is built, before
	 * any call reaches runButtonator.
	 */
	private IRuleExecutionHandler eventHandler = (IRuleExecutionHandler) InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class);
	

	@Override
	public List<String> runButtonator() {
		List<String> result = new ArrayList<String>();
		
		// Each RuleResults is turned into its toString form, kept in the order the handler returns
		// them.
		for(RuleResults rr : eventHandler.runRuler()){
			result.add(rr.toString());
		}
		return result;
	}

}

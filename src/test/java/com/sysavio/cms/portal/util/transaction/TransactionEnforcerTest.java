/*
 * Checks that getCopyrightHolder on ContractManagerServiceImpl runs inside a transaction taken
 * from JNDI. The test points JNDI at Factory through a system property and binds a recording
 * TransactionManager proxy at java:/TransactionManager. Both proxies add method names to the
 * shared calls list, so one list shows the order of transaction and manager calls. A first call
 * must commit. A second call, with managerFails set, must pass the manager's exception on to the
 * caller and roll back.
 */
package com.sysavio.cms.portal.util.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Test;

import com.ericsson.cms.contractmgmt.server.ContractManagerServiceImpl;
import com.ericsson.service.ICopyrightHolderManager;

/**
 * TU6: a class of the build woven with TransactionEnforcer (ContractManagerServiceImpl, whose
 * getCopyrightHolder is @Transactional) begins and commits, or rolls back, through the
 * TransactionManager found at java:/TransactionManager.
 */
public class TransactionEnforcerTest {

	/**
	 * Static because JNDI creates Factory by reflection, so the test cannot hand it a list.
	 * Entries are appended in call order.
	 */
	static final List<String> calls = new ArrayList<String>();
	static boolean managerFails;

	/**
	 * The initial context for plain names: it holds a copyright holder manager. "java:" names go to
	 * the java: namespace of the classpath (Jetty's), where the test binds the transaction manager.
	 */
	public static class Factory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) {
			// Every manager method is recorded. It returns null, or throws when managerFails is
			// set, so the assertions see findById between begin and the commit or rollback.
			Object holders = Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ICopyrightHolderManager.class }, (p, m, a) -> {
						calls.add(m.getName());
						if (managerFails) {
							throw new IllegalStateException("lookup failed");
						}
						return null;
					});
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
					(p, m, a) -> {
						if (m.getName().equals("lookup")) {
							String name = String.valueOf(a[0]);
							if (name.contains("CopyrightHolderManager")) {
								return holders;
							}
							throw new NameNotFoundException(name);
						}
						return null;
					});
		}
	}

	@After
	public void clear() throws Exception {
		// Removes the binding and the factory property so the next test starts from the default
		// JNDI setup.
		new InitialContext().unbind("java:/TransactionManager");
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	@Test
	public void wovenMethodCommitsOrRollsBack() throws Exception {
		// Must be set before the first new InitialContext, since the factory is read from this
		// property when a context is built.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
		new InitialContext().rebind("java:/TransactionManager", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TransactionManager.class }, (p, m, a) -> {
					calls.add(m.getName());
					return null;
				}));
		ContractManagerServiceImpl service = new ContractManagerServiceImpl();

		assertNull(service.getCopyrightHolder(7L));
		assertEquals(Arrays.asList("getTransaction", "begin", "findById", "commit"), calls);

		calls.clear();
		managerFails = true;
		try {
			service.getCopyrightHolder(7L);
			fail("the manager's failure must reach the caller");
		} catch (IllegalStateException expected) {
			assertEquals("lookup failed", expected.getMessage());
		}
		assertEquals(Arrays.asList("getTransaction", "begin", "findById", "rollback"), calls);
	}
}

package com.sysavio.cms.portal.util.transaction;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.lang.reflect.CodeSignature;

@Aspect
public class TransactionEnforcer
{
	private static Logger LOGGER = Logger.getLogger(TransactionEnforcer.class);
	
	@Pointcut(value=
		"(execution(@com.sysavio.cms.portal.util.transaction.Transactional * *(..)) "
		+ "&& @annotation(transactional))", argNames="transactional")
	void arbitraryJavaMethod(Transactional transactional) {}
	
	@SuppressAjWarnings("adviceDidNotMatch")
	@Around(value="arbitraryJavaMethod(transactional)", argNames="transactional")
	public Object aroundTransaction(final Transactional transactional,
		final ProceedingJoinPoint pJoinPoint) throws Throwable
	{
		TransactionManager txMgr = null;
		boolean canCommit = false;
		// Lookup failures: runtime ones pass unchanged, checked ones are wrapped as unchecked.
		try
		{
			txMgr = getTransactionManager();
			// Only the outermost annotated call, finding no transaction, begins, commits and rolls
			// back.
			canCommit = txMgr.getTransaction() == null;
		}
		catch (RuntimeException re)
		{
			throw re;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}

		// A transaction is already running: join it without managing it
		if (!canCommit)
		{
			return aroundTransactionProceed(transactional, pJoinPoint);
		}

		try
		{
			txMgr.begin();

			final Object result = aroundTransactionProceed(transactional, pJoinPoint);

			txMgr.commit();
			
			return result;
		}
		catch (Exception e)
		{
			logger().error("Transaction Rollback", e);
			// A rollback failure is only logged, so the original exception still reaches the
			// caller.
			try
			{
				txMgr.rollback();
			}
			catch (Exception re)
			{
				logger().error("Exception rolling back the transaction", re);
			}
			// Checked exceptions that the method declares reach the caller as they are; others,
			// including commit failures, are wrapped so callers need not declare them.
			if (e instanceof RuntimeException)
			{
				throw (RuntimeException) e;
			}
			else
			{
				for (Class<?> declared : ((CodeSignature) pJoinPoint.getSignature()).getExceptionTypes())
					if (declared.isInstance(e)) throw e;
				throw new TransactionalException(e);
			}
		}
		catch (Error err)
		{
			logger().error("Transaction Rollback", err);
			try
			{
				txMgr.rollback();
			}
			catch (Exception re)
			{
				logger().error("Exception rolling back the transaction", re);
			}
			throw err;
		}
	}

	private TransactionManager getTransactionManager() throws Exception
	{
		InitialContext ctx = new InitialContext();
		return (TransactionManager) ctx.lookup("java:/TransactionManager");
	}

	// Proceeds with the advised method and its own arguments (an array given to proceed would
	// replace them)
	static Object aroundTransactionProceed(
		final Transactional transactional, final ProceedingJoinPoint pJoinPoint)
			throws Throwable
	{
		return pJoinPoint.proceed();
	}

	private static Logger logger()
	{
		return LOGGER;
	}

	/**
	 * The logger accessor that classes woven by an earlier build call (with aspectOf()).
	 */
	public static Logger ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
	{
		return logger();
	}

}

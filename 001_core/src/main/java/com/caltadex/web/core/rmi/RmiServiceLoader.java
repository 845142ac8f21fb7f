/*
 * Exposes a DaoProxyServiceImpl over RMI by creating a local registry and binding the object under
 * a URL built from Constants, with fallbacks when keys are missing.
 */
package com.caltadex.web.core.rmi;

import com.caltadex.web.core.Constants;
import com.caltadex.web.core.rmi.impl.DaoProxyServiceImpl;

import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.apache.log4j.Logger;

/**
 * 用于在启动服务中加载RMI远程服务
 * 
 */

public class RmiServiceLoader {

	private static Logger logger = Logger.getLogger(RmiServiceLoader.class);

	/**
	 * <B>启动RMI服务</B>
	 * <br>
	 * 读取配置,初始化RMI,并绑定对象
	 * 
	 */
	public static boolean start() {

		try {

			// The object is created before the registry, so a RemoteException from either step
			// ends in the same catch.
			IRemoteDaoProxy remoteDao = new DaoProxyServiceImpl(); // 创建远程调用的对象实例
			// A second start in the same JVM fails here because a registry already exists on that
			// port, and it returns false.
			LocateRegistry.createRegistry(Constants.getInteger("rmi.service.port", 9098));
			String location = "rmi://" + Constants.getString("rmi.service.host", "127.0.0.1") + ":" + Constants.getString("rmi.service.port", "9098") + "/"
					+ Constants.getString("rmi.service.remotedao.name", "IRemoteDaoProxyService");
			Naming.bind(location, remoteDao);
			logger.info("RMI service on:" + location + "Start OK.");
			return true;
		} catch (RemoteException e) {
			logger.warn("创建远程对象发生异常！", e);
		} catch (AlreadyBoundException e) {
			logger.warn("发生重复绑定对象异常！", e);
		} catch (MalformedURLException e) {
			logger.warn("发生URL畸形异常！", e);
		}

		// Reached after any of the three caught exceptions; true is returned only after a
		// successful bind.
		return false;
	}

}

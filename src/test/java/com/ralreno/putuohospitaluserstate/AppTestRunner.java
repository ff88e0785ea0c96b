/*
 * Prepares the JVM when the runner is constructed and then wraps each test. The constructor sets
 * system properties and installs the key store before any test class is loaded in a sandbox, the
 * wrapped method invoker brackets every test body with TestUtil.track and settle, and the
 * class-loader configuration keeps the stub server classes outside the sandboxes.
 */
package com.ralreno.putuohospitaluserstate;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.StubServer;

/**
 * 测试运行器：Retrofit 按 Android 的方式把回调交给主线程；替身服务器（包 server）和它用的 fastjson 不进 Robolectric 沙箱，整个 JVM 共用一个服务器；
 * 应用启动前，服务器设置（系统属性 server.address、server.ws.address）指向它。已给出设置时（如启动命令
 * 指向单独启动的服务器）就用给出的。
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // 和在手机上一样，Retrofit 的回调回到主线程（它按 java.vm.name 认 Android）
        System.setProperty("java.vm.name", "Dalvik");
        // 和手机一样有 Android Keystore（保存的密码用它加密）
        FakeKeyStore.install();
        // Starting the stub server is skipped when a server address was already given;
        // server.ws.address is then left as is.
        if (System.getProperty("server.address") == null) {
            StubServer server;
            try {
                server = StubServer.shared();
            } catch (Exception e) {
                // A failing start aborts the runner rather than letting tests run with no server
                // behind the address.
                throw new InitializationError(e);
            }
            System.setProperty("server.address", "127.0.0.1:" + server.httpPort());
            System.setProperty("server.ws.address", "127.0.0.1:" + server.wsPort());
        }
    }

    /** 每个测试之前调 TestUtil.track()、之后（仍在它的沙箱里）调 TestUtil.settle()：计时器和还在路上的回复别漏到下一个测试 */
    @Override
    protected HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError {
        return new HelperTestRunner(bootstrappedTestClass) {
            @Override
            protected Statement methodInvoker(FrameworkMethod method, Object test) {
                Statement body = super.methodInvoker(method, test);
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        // TestUtil is loaded through the sandbox class loader and called
                        // reflectively, so these calls reach the sandbox copy the test itself uses
                        // rather than the runner's own copy.
                        Class<?> util = bootstrappedTestClass.getClassLoader().loadClass(TestUtil.class.getName());
                        util.getMethod("track").invoke(null);
                        body.evaluate();
                        util.getMethod("settle").invoke(null);
                    }
                };
            }
        };
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Excluding these packages leaves them to the parent class loader, so each sandbox sees
        // the same StubServer class and its shared instance.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server.")
                .doNotAcquirePackage("com.alibaba.fastjson.")
                .build();
    }
}

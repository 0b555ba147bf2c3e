// Stand-in for the BPS platform: persistence (Hibernate over H2), Spring Data, transactions, cache and messages.
package bps.core.config;

import bps.core.module.Module;
import bps.core.repository.BPSRepositorySupport;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.cache.interceptor.SimpleKey;
import org.springframework.cache.interceptor.SimpleKeyGenerator;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement(proxyTargetClass = true)
@EnableCaching(proxyTargetClass = true)
@EnableJpaRepositories(basePackages = "bps", repositoryBaseClass = BPSRepositorySupport.class)
@ComponentScan(basePackages = "bps", includeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = Module.class))
public class AppConfig extends CachingConfigurerSupport {

    /** The database: a file under ./data unless bps.db.url says otherwise (the tests use memory). */
    @Bean(destroyMethod = "dispose")
    public JdbcConnectionPool dataSource(Environment env) {
        return JdbcConnectionPool.create(env.getProperty("bps.db.url", "jdbc:h2:file:./data/bps"), "sa", "");
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean emf = new LocalContainerEntityManagerFactoryBean();
        emf.setDataSource(dataSource);
        emf.setPackagesToScan("bps");
        emf.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        Properties properties = new Properties();
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        emf.setJpaProperties(properties);
        return emf;
    }

    @Bean
    public PlatformTransactionManager transactionManager(EntityManagerFactory emf) {
        return new JpaTransactionManager(emf);
    }

    @Bean
    @Override
    public CacheManager cacheManager() {
        return new ConcurrentMapCacheManager("usersPositions");
    }

    /** One cache holds several methods' results, so the key includes the method. */
    @Bean
    @Override
    public KeyGenerator keyGenerator() {
        return (target, method, params) -> new SimpleKey(method, SimpleKeyGenerator.generateKey(params));
    }

    @Bean
    public MessageSource messageSource() {
        ReloadableResourceBundleMessageSource source = new ReloadableResourceBundleMessageSource();
        source.setBasenames("classpath:messages/core", "classpath:messages/org");
        source.setDefaultEncoding("UTF-8");
        source.setFallbackToSystemLocale(false);
        return source;
    }
}

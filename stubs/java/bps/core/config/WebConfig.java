// Stand-in for the BPS platform: Spring MVC: views, argument resolvers, uploads, locale, open EntityManager in view.
package bps.core.config;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.User;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManagerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.format.FormatterRegistry;
import org.springframework.orm.jpa.support.OpenEntityManagerInViewInterceptor;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.i18n.FixedLocaleResolver;
import org.springframework.web.servlet.view.AbstractUrlBasedView;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

@Configuration
@EnableWebMvc
public class WebConfig implements WebMvcConfigurer {
    @Autowired
    private EntityManagerFactory entityManagerFactory;

    /** JSPs under /WEB-INF/views/, for view names with and without a leading slash. */
    @Bean
    public InternalResourceViewResolver viewResolver() {
        return new InternalResourceViewResolver("/WEB-INF/views/", ".jsp") {
            @Override
            protected AbstractUrlBasedView buildView(String viewName) throws Exception {
                return super.buildView(viewName.startsWith("/") ? viewName.substring(1) : viewName);
            }
        };
    }

    @Bean
    public CommonsMultipartResolver multipartResolver() {
        return new CommonsMultipartResolver();
    }

    @Bean
    public LocaleResolver localeResolver() {
        return new FixedLocaleResolver(Locale.ENGLISH);
    }

    @Override
    public void configureDefaultServletHandling(DefaultServletHandlerConfigurer configurer) {
        configurer.enable();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        OpenEntityManagerInViewInterceptor interceptor = new OpenEntityManagerInViewInterceptor();
        interceptor.setEntityManagerFactory(entityManagerFactory);
        registry.addWebRequestInterceptor(interceptor);
    }

    /** An uploaded file becomes a BPSFile; an empty one becomes null. */
    @Override
    public void addFormatters(FormatterRegistry registry) {
        registry.addConverter(MultipartFile.class, BPSFile.class, file -> {
            if (file.isEmpty()) {
                return null;
            }
            BPSFile f = new BPSFile();
            f.setName(file.getOriginalFilename());
            f.setSize((int) file.getSize());
            f.setMimeType(file.getContentType());
            BPSFileContent content = new BPSFileContent();
            try {
                content.setBytes(file.getBytes());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            f.setContent(content);
            return f;
        });
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        resolvers.add(new UserResolver());
        resolvers.add(new TableResolver());
    }

    /** A User parameter is the signed-in user. */
    static class UserResolver implements HandlerMethodArgumentResolver {
        @Override
        public boolean supportsParameter(MethodParameter parameter) {
            return parameter.getParameterType() == User.class;
        }

        @Override
        public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mav, NativeWebRequest request, WebDataBinderFactory binders) {
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            return auth != null && auth.getPrincipal() instanceof User ? auth.getPrincipal() : null;
        }
    }

    /** A Table parameter from page, size, order and asc, defaults from @DefaultOrder; also the model's "table". */
    static class TableResolver implements HandlerMethodArgumentResolver {
        @Override
        public boolean supportsParameter(MethodParameter parameter) {
            return parameter.getParameterType() == Table.class;
        }

        @Override
        public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mav, NativeWebRequest request, WebDataBinderFactory binders) {
            DefaultOrder defaults = parameter.getParameterAnnotation(DefaultOrder.class);
            String page = request.getParameter("page");
            String size = request.getParameter("size");
            String order = request.getParameter("order");
            String asc = request.getParameter("asc");
            Table<Object> table = new Table<>(
                    page == null ? 1 : Math.max(1, Integer.parseInt(page)),
                    size == null ? Table.PAGE_SIZE : Integer.parseInt(size),
                    order != null ? order : defaults != null ? defaults.order() : null,
                    asc != null ? Boolean.parseBoolean(asc) : defaults == null || defaults.asc());
            mav.addAttribute("table", table);
            return table;
        }
    }
}

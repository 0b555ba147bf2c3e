<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="org.pages.position.${position.level}"/></h1>
<%@ include file="role_tag_form.jspf" %>
<%@ include file="/WEB-INF/views/footer.jspf" %>

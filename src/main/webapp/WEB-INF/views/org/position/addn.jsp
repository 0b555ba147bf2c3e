<%@ include file="/WEB-INF/views/header.jspf" %>
<c:set var="base" value="${ctx}/org/position"/>
<h1><spring:message code="org.pages.position.add"/></h1>
<%@ include file="form.jspf" %>
<%@ include file="/WEB-INF/views/footer.jspf" %>

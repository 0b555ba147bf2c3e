<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="org.pages.userRelation.edit"/></h1>
<%@ include file="form.jspf" %>
<%@ include file="/WEB-INF/views/footer.jspf" %>

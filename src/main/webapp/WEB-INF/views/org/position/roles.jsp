<%@ include file="/WEB-INF/views/header.jspf" %>
<c:set var="view" value="roles"/>
<c:set var="filter" value="${rolesFilter}"/>
<c:set var="reset" value="${ctx}/org/roles/list"/>
<%@ include file="roles_tags.jspf" %>
<%@ include file="/WEB-INF/views/footer.jspf" %>

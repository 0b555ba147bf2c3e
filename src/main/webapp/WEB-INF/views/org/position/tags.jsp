<%@ include file="/WEB-INF/views/header.jspf" %>
<c:set var="view" value="tags"/>
<c:set var="filter" value="${tagsFilter}"/>
<c:set var="reset" value="${ctx}/org/tags"/>
<%@ include file="roles_tags.jspf" %>
<%@ include file="/WEB-INF/views/footer.jspf" %>

<%-- The nodes under request attribute graphParent (none: the roots), and theirs, as nested lists or, with graphLayout "boxes", as nested boxes. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="parent" value="${requestScope.graphParent}"/>
<c:set var="boxes" value="${graphLayout == 'boxes'}"/>
${boxes ? '<div class="children">' : '<ul>'}
<c:forEach items="${nodes}" var="node">
    <c:if test="${node.parentId == parent}">
        ${boxes ? '<div class="node">' : '<li>'}
        <%@ include file="graph_node.jspf" %>
        <c:set var="graphParent" value="${node.id}" scope="request"/>
        <jsp:include page="graph_tree.jsp"/>
        ${boxes ? '</div>' : '</li>'}
    </c:if>
</c:forEach>
${boxes ? '</div>' : '</ul>'}

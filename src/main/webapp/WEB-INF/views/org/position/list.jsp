<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="org.menu.position"/></h1>
<form method="get" action="${ctx}/org/position/list">
    <spring:message code="org.pages.position.hint"/> <input name="hint" value="${fn:escapeXml(positionsFilter.hint)}"/>
    <spring:message code="org.pages.position.level"/>
    <select name="level">
        <option value=""></option>
        <c:forEach items="${levelsList}" var="l">
            <option value="${l.level}" ${l.level == positionsFilter.level ? 'selected' : ''}><c:out value="${l.title}"/></option>
        </c:forEach>
    </select>
    <button type="submit"><spring:message code="button.filter"/></button>
    <button type="submit" name="reset"><spring:message code="button.reset"/></button>
</form>
<p><a href="${ctx}/org/position/add"><spring:message code="button.add"/></a></p>
<table border="1">
    <tr>
        <th><a href="?order=code&asc=${!table.asc}"><spring:message code="org.pages.position.code"/></a></th>
        <th><a href="?order=title&asc=${!table.asc}"><spring:message code="org.pages.position.title"/></a></th>
        <th><a href="?order=level&asc=${!table.asc}"><spring:message code="org.pages.position.level"/></a></th>
        <th><a href="?order=parent&asc=${!table.asc}"><spring:message code="org.pages.position.parent"/></a></th>
        <th><spring:message code="org.pages.position.lineManager"/></th>
        <th><spring:message code="org.pages.position.subpositions"/></th>
    </tr>
    <c:forEach items="${table.items}" var="p">
        <tr>
            <td><a href="${ctx}/org/position/${p.id}"><c:out value="${p.code}"/></a></td>
            <td><c:out value="${p.title}"/></td>
            <td><c:out value="${levels[p.level].title}"/></td>
            <td><c:out value="${p.parent.title}"/></td>
            <td><c:out value="${p.lineManager.title}"/></td>
            <td>
                <c:forEach items="${p.subpositions}" var="s">
                    <c:if test="${!s.deleted}"><a href="${ctx}/org/position/${s.id}"><c:out value="${s.title}"/></a><br/></c:if>
                </c:forEach>
            </td>
        </tr>
    </c:forEach>
</table>
<%@ include file="/WEB-INF/views/org/paging.jspf" %>
<%@ include file="/WEB-INF/views/footer.jspf" %>

<%@ include file="graph_print.jspf" %>
<table border="1" cellspacing="0" style="font-size: small">
    <tr>
        <th><spring:message code="org.pages.position.level"/></th>
        <th><spring:message code="org.pages.position.title"/></th>
        <th><spring:message code="org.pages.position.parent"/></th>
        <th><spring:message code="org.pages.position.lineManager"/></th>
        <th><spring:message code="org.pages.graph.leaders"/></th>
        <th><spring:message code="org.pages.graph.members"/></th>
    </tr>
    <c:forEach items="${nodes}" var="node">
        <tr style="${node.visible ? 'background: yellow' : ''}">
            <td>${node.level}</td>
            <td><c:out value="${node.positionTitle}"/></td>
            <td><c:out value="${node.position.parent.title}"/></td>
            <td><c:out value="${node.leaderRole}"/></td>
            <td><c:forEach items="${node.leaders}" var="u" varStatus="s"><c:out value="${u.nameLF}"/>${s.last ? '' : ', '}</c:forEach></td>
            <td><c:forEach items="${node.members}" var="u" varStatus="s"><c:out value="${u.nameLF}"/>${s.last ? '' : ', '}</c:forEach></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
